/*
 * A table filter with a label and a start state, switched by a check box.
 */
package com.dx.gui;

/**
 * A filter switched on and off by a checkbox (CheckboxFilter, FilteredCheckboxCombo).
 */
public interface CheckboxSearchFilter extends TableSearchFilter
{
	String getName();

	boolean defaultSelected();

	/**
	 * Called when the checkbox changes; the filter stores the state and refilters its table.
	 */
	void filter(boolean selected);
}
