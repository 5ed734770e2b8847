/*
 * An interface with a single method, so a lambda can implement it.
 */
package com.dx.ebillett.gui;

/**
 * Told that source has changed; change says what changed (may be null).
 */
public interface ChangeListener
{
	void change(Object source, Object change);
}
