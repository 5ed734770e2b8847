/*
 * SearchAndSortTableModel sorts models implementing this by getSortValue instead of getValueAt.
 */
package com.dx.gui;

import javax.swing.table.TableModel;

/**
 * A table model that gives SearchAndSortTable the value to sort a cell by, when the shown value
 * (for example a formatted date) does not sort right.
 */
public interface SearchableAndSortableTableModel extends TableModel
{
	Comparable getSortValue(int row, int column);
}
