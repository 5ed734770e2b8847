/*
 * Check box labelled with the filter's name that hands its new state to the filter on each click.
 */
package com.dx.gui;

import javax.swing.JCheckBox;

/**
 * Checkbox that switches a CheckboxSearchFilter.
 */
public class CheckboxFilter extends JCheckBox
{
	public CheckboxFilter(final CheckboxSearchFilter filter)
	{
		super(filter.getName(), filter.defaultSelected());
		setOpaque(false);
		// Action events come from clicks, not from setSelected, so setting the box in code does
		// not refilter.
		addActionListener(e -> filter.filter(isSelected()));
	}
}
