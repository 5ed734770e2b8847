/*
 * Border that draws one-pixel lines on any chosen combination of the four sides and reports fixed
 * insets, zero by default. DefaultTableCellRenderer components get the seat table's focus color
 * and any other component black, and the previous graphics color is restored afterwards.
 */
package com.dx.ebillett.seats.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class LineBorder implements Border {
	private boolean north = false;
	private boolean south = false;
	private boolean east = false;
	private boolean west = false;
	private Insets insets;
	
	public LineBorder(boolean north, boolean south, boolean east, boolean west) {
		this(north, south, east, west, new Insets(0, 0, 0, 0));
	}
	
	public LineBorder(boolean north, boolean south, boolean east, boolean west, Insets insets) {
		this.north = north;
		this.south = south;
		this.east = east;
		this.west = west;
		this.insets = insets;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color orig = g.getColor();
		if (c instanceof DefaultTableCellRenderer) {
			g.setColor(SeatsTable.focusedColor);
		} else {
			g.setColor(Color.black);
		}
		
		if (north) {
			g.drawLine(x, y, width, y);
		}
		if (south) {
			g.drawLine(x, height - 1, width, height - 1);
		}
		if (west) {
			g.drawLine(x, y, x, height);
		}
		if (east) {
			g.drawLine(width - 1, y, width - 1, height);
		}
		g.setColor(orig);
	}

	/**
	 * Returns the stored insets, so the lines take no space unless insets were passed in.
	 */
	public Insets getBorderInsets(Component c) {
		return insets;
	}

	/**
	 * Not opaque, because it paints only lines and leaves the rest of the area to the component.
	 */
	public boolean isBorderOpaque() {
		return false;
	}
}
