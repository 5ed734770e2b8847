/*
 * Turns on anti-aliasing for text and shapes on the Graphics before JLabel paints, so its UI
 * delegate draws with those hints.
 */
package com.dx.common;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * A label whose text is drawn anti-aliased.
 */
public class SmoothLabel extends JLabel {

	public SmoothLabel() {
	}

	public SmoothLabel(String text) {
		super(text);
	}

	protected void paintComponent(Graphics g) {
		// Swing paints into a Graphics2D, so the cast holds for on-screen painting.
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		super.paintComponent(g);
	}
}
