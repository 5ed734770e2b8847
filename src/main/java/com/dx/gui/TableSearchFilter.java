package com.dx.gui;

/**
 * A condition a row must meet to be shown in a SearchAndSortTable.
 */
public interface TableSearchFilter
{
	/**
	 * @param row the row in the underlying (unsorted, unfiltered) model
	 * @param model the table's wrapping model
	 */
	boolean matches(int row, SearchAndSortTableModel model);
}
