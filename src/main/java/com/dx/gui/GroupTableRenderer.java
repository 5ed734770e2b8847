/*
 * Every column's cell is the one shared inner component, which remembers the table, the row and
 * its own left x. When painted, it shifts its graphics left by x and lets paintRenderer draw the
 * full row, so each cell shows only its slice and together the cells make one continuous row.
 * getTableCellRendererComponent also applies getRowHeight to the row.
 */
package com.dx.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for group rows that span the whole table width. Each cell of the row paints its part of
 * one label-like row painted by paintRenderer; getRowHeight gives the row its height.
 */
public abstract class GroupTableRenderer extends JLabel implements TableCellRenderer
{
	private Cell cell = new Cell();

	public GroupTableRenderer()
	{
		super();
	}

	/**
	 * Paints the whole row, width by height, with this label's settings.
	 */
	public abstract void paintRenderer(Graphics g, JTable table, int row, int width, int height);

	public abstract int getRowHeight(JTable table, int row);

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		int height = getRowHeight(table, row);
		// Applied only when it differs, since setRowHeight makes the table resize and repaint. A
		// height of 0 or less leaves the row alone.
		if (height > 0 && table.getRowHeight(row) != height)
			table.setRowHeight(row, height);
		cell.table = table;
		cell.row = row;
		// true includes the spacing between cells, so x is where the column starts in table
		// coordinates.
		cell.x = table.getCellRect(row, column, true).x;
		return cell;
	}

	private class Cell extends JComponent
	{
		private JTable table;
		private int row;
		private int x;

		@Override
		protected void paintComponent(Graphics g)
		{
			// Works on a copy, so the shift does not carry over to the caller's graphics.
			Graphics rowGraphics = g.create();
			rowGraphics.translate(-x, 0);
			int width = table.getWidth();
			// The label is sized to the full row, so its own painting inside paintRenderer spans
			// the whole width.
			GroupTableRenderer.this.setSize(width, getHeight());
			paintRenderer(rowGraphics, table, row, width, getHeight());
			rowGraphics.dispose();
		}
	}
}
