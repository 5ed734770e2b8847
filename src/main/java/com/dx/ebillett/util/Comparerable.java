/*
 * isChanged tells whether another copy of this item differs from it.
 */
package com.dx.ebillett.util;

/**
 * An item Comparer can match (by equals) and check for changes.
 */
public interface Comparerable
{
	boolean isChanged(Comparerable other);
}
