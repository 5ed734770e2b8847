/*
 * Generic single-method callback that receives the picked object typed as T.
 */
package com.dx.efestival.gui;

/**
 * Told when the user picks an object, e.g. in a ReferenceDataSearchPanel.
 */
public interface SelectedListener<T> {
	void objectSelected(T object);
}
