/*
 * Its viewport is a StripedViewport that takes the table as its view, so the stripes carry on
 * below the rows.
 */
package com.dx.gui;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Scroll pane for a table, with a StripedViewport.
 */
public class StripedScrollPane extends JScrollPane
{
	public StripedScrollPane(JTable table)
	{
		super();
		setViewport(new StripedViewport(table));
	}
}
