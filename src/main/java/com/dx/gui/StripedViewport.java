/*
 * Paints its background, then fills every odd row slot from the scroll position down to its bottom
 * edge with the stripe colour. The pattern therefore continues below a table that is shorter than
 * the view.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * Viewport that continues the table's row stripes below the last row.
 */
public class StripedViewport extends JViewport
{
	static final Color STRIPE = new Color(238, 242, 248);
	private JTable table;

	public StripedViewport(JTable table)
	{
		this.table = table;
		setOpaque(true);
		setBackground(table.getBackground());
		setView(table);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Using at least 1 avoids division by zero when the row height is zero.
		int rowHeight = Math.max(1, table.getRowHeight());
		int top = getViewPosition().y;
		// Starts at the row slot shown at the scroll offset. Example: a row height of 20 and a top
		// of 50 start at row 2, drawn at y -10.
		for (int row = top / rowHeight; row * rowHeight - top < getHeight(); row++)
		{
			if (row % 2 == 1)
			{
				g.setColor(STRIPE);
				g.fillRect(0, row * rowHeight - top, getWidth(), rowHeight);
			}
		}
	}
}
