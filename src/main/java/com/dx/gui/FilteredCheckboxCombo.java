/*
 * A button that opens a popup of checkbox items, one per added filter. Toggling an item tells its
 * filter the new state. The combined matches is a logical AND, so with no filters every row
 * passes.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * Button with a drop-down of checkboxes, one per CheckboxSearchFilter. As a filter it lets a row
 * through only when every filter in it does.
 */
public class FilteredCheckboxCombo extends JButton implements TableSearchFilter
{
	private List<CheckboxSearchFilter> filters = new ArrayList<CheckboxSearchFilter>();
	private JPopupMenu popup = new JPopupMenu();

	public FilteredCheckboxCombo(String title)
	{
		// Appends an arrow character to mark the button as a drop-down.
		super(title + " \u25be");
		setFocusable(false);
		// The popup opens right under the button, lined up with its left edge.
		addActionListener(e -> popup.show(this, 0, getHeight()));
	}

	public void add(final CheckboxSearchFilter filter)
	{
		filters.add(filter);
		// The item's first check state comes from the filter, so the checkbox and the filter start
		// out agreeing.
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem(filter.getName(), filter.defaultSelected());
		item.addActionListener(e -> filter.filter(item.isSelected()));
		popup.add(item);
	}

	public boolean matches(int row, SearchAndSortTableModel model)
	{
		for (CheckboxSearchFilter filter : filters)
		{
			// Stops at the first filter that rejects the row.
			if (!filter.matches(row, model))
				return false;
		}
		return true;
	}
}
