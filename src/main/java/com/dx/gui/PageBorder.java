/*
 * Paints a black outline and a gray drop shadow SHADOW pixels wide along the right and bottom
 * edges.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Makes a component look like a sheet of paper: a thin outline with a shadow to the right and
 * below.
 */
public class PageBorder implements Border {
	private static final int SHADOW = 4;

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		int w = width - SHADOW;
		int h = height - SHADOW;
		g.setColor(Color.gray);
		// The bottom and right strips start SHADOW pixels in from the top-left corner, giving the
		// offset look; e.g. for 100x80 the bottom strip is (4, 76, 96, 4).
		g.fillRect(x + SHADOW, y + h, w, SHADOW);
		g.fillRect(x + w, y + SHADOW, SHADOW, h);
		g.setColor(Color.black);
		g.drawRect(x, y, w - 1, h - 1);
	}

	public Insets getBorderInsets(Component c) {
		// One pixel for the outline on every side, plus the shadow width on the bottom and the
		// right.
		return new Insets(1, 1, 1 + SHADOW, 1 + SHADOW);
	}

	public boolean isBorderOpaque() {
		return false;
	}
}
