/*
 * A JTable subclass whose configure call sets single selection, 20-pixel rows, no grid and no
 * table header, and stores a title. When the table is placed in a scroll pane,
 * configureEnclosingScrollPane shows that title there as an EHeader, so configure must run before
 * that happens.
 */
package com.dx.ebillett.seats.gui;

import java.awt.Color;
import java.awt.Container;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;

/**
 * The look of the tables of the sale window (the show list and the basket): no grid, a title
 * strip (EHeader) instead of column headers, the focus colour on selected rows.
 */
public class SeatsTable extends JTable
{
	public static Color focusedColor = new Color(49, 106, 197);
	private String title;

	public void configure(String title)
	{
		this.title = title;
		setShowGrid(false);
		setRowHeight(20);
		// Filling the viewport height makes the table's background extend below its last row.
		setFillsViewportHeight(true);
		setSelectionBackground(focusedColor);
		setSelectionForeground(Color.white);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setTableHeader(null);
	}

	protected void configureEnclosingScrollPane()
	{
		Container parent = getParent();
		// Without a title, or when the table does not sit in a scroll pane's viewport, the usual
		// JTable header setup runs instead.
		if (title != null && parent instanceof JViewport && parent.getParent() instanceof JScrollPane)
		{
			((JScrollPane) parent.getParent()).setColumnHeaderView(new EHeader(title));
		}
		else
		{
			super.configureEnclosingScrollPane();
		}
	}
}
