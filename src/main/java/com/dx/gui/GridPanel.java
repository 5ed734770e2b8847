/*
 * A see-through overlay. The setters clamp their input and repaint; paintComponent draws vertical,
 * then horizontal lines every gridWidth pixels from the top-left corner.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Transparent layer drawing a square grid. The grid width is in pixels; the colour is a grey
 * level from 0 (black) to 100 (white).
 */
public class GridPanel extends JPanel {
	private int gridWidth = 15;
	private Color color = Color.black;

	public GridPanel() {
		setOpaque(false);
	}

	public void setGridWidth(int gridWidth) {
		// Clamped to at least 1, so the paint loops always advance.
		this.gridWidth = Math.max(1, gridWidth);
		repaint();
	}

	public void setColor(int level) {
		// Level 50 gives 50 * 255 / 100 = 127 after integer division; out-of-range levels are
		// clamped first.
		int grey = Math.max(0, Math.min(100, level)) * 255 / 100;
		color = new Color(grey, grey, grey);
		repaint();
	}

	protected void paintComponent(Graphics g) {
		// Lets the superclass paint its part before the lines are drawn on top.
		super.paintComponent(g);
		g.setColor(color);
		for (int x = 0; x < getWidth(); x += gridWidth) {
			g.drawLine(x, 0, x, getHeight());
		}
		for (int y = 0; y < getHeight(); y += gridWidth) {
			g.drawLine(0, y, getWidth(), y);
		}
	}
}
