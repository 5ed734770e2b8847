/*
 * Reserves space only through its preferred and minimum size. No maximum size is set, so layouts
 * that stretch components can make it larger.
 */
package com.dx.gui;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Empty filler of a fixed size; a negative side counts as 0.
 */
public class Spacer extends JComponent {
	public Spacer(int width, int height) {
		Dimension size = new Dimension(Math.max(0, width), Math.max(0, height));
		setPreferredSize(size);
		setMinimumSize(size);
	}
}
