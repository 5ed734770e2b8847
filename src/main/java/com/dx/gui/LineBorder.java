/*
 * Draws a one-pixel line on each side chosen at construction, in a given colour (gray by default),
 * and reserves that pixel plus optional padding in the insets. The shorter constructors fill in
 * gray and zero padding and all delegate to the full one. paintBorder and getBorderInsets read the
 * same four flags, so the drawn lines and the reserved space always agree.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * One-pixel lines on the chosen sides (top, left, bottom, right, in the order of Insets), with
 * optional padding inside the lines.
 */
public class LineBorder implements Border {
	private Color color;
	private boolean top;
	private boolean left;
	private boolean bottom;
	private boolean right;
	/**
	 * Added inside the lines. The caller's Insets object is stored as given, so later changes to
	 * it show in the next getBorderInsets.
	 */
	private Insets padding;

	public LineBorder(boolean top, boolean left, boolean bottom, boolean right) {
		this(Color.gray, top, left, bottom, right, new Insets(0, 0, 0, 0));
	}

	public LineBorder(boolean top, boolean left, boolean bottom, boolean right, Insets padding) {
		this(Color.gray, top, left, bottom, right, padding);
	}

	public LineBorder(Color color, boolean top, boolean left, boolean bottom, boolean right) {
		this(color, top, left, bottom, right, new Insets(0, 0, 0, 0));
	}

	public LineBorder(Color color, boolean top, boolean left, boolean bottom, boolean right, Insets padding) {
		this.color = color;
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.padding = padding;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		g.setColor(color);
		if (top) {
			// The far end is x + width - 1 because a line covering width pixels ends one short of
			// x + width.
			g.drawLine(x, y, x + width - 1, y);
		}
		if (left) {
			g.drawLine(x, y, x, y + height - 1);
		}
		if (bottom) {
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		}
		if (right) {
			g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
		}
	}

	public Insets getBorderInsets(Component c) {
		// Each side gets its padding plus one pixel if it has a line; e.g. top and bottom lines
		// with padding (2, 4, 2, 4) give insets (3, 4, 3, 4).
		return new Insets(padding.top + (top ? 1 : 0), padding.left + (left ? 1 : 0), padding.bottom + (bottom ? 1 : 0), padding.right + (right ? 1 : 0));
	}

	public boolean isBorderOpaque() {
		// Not opaque: the sides without lines and the padding are left unpainted.
		return false;
	}
}
