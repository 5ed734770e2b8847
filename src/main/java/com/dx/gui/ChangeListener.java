/*
 * Receives the Change itself, so one listener can serve many fields.
 */
package com.dx.gui;

/**
 * Told when a Change may have changed state; the listener asks the change with isChanged().
 */
public interface ChangeListener {

	void change(Change source);
}
