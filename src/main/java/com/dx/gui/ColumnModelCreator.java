/*
 * Per-column header text and width, plus optional cell tooltips.
 */
package com.dx.gui;

/**
 * A table model that describes its own columns; DXTable takes headers and widths from it.
 */
public interface ColumnModelCreator
{
	String getHeaderValue(int column);

	int getPrefferedWith(int column);

	/**
	 * Null by default, meaning no tooltip.
	 */
	default String getTooltipText(int row, int column)
	{
		return null;
	}
}
