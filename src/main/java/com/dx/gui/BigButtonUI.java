/*
 * Paints buttons as a rounded face with a vertical gradient and a dark outline, then lets
 * BasicButtonUI draw the text and icon over it. installUI prepares the button once, and paint
 * chooses the face colour from the button model's state each time.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Large, rounded button with a shaded face and bold text, for touch-screen style buttons.
 */
public class BigButtonUI extends BasicButtonUI {
	/**
	 * Corner arc width and height in pixels, used by both the fill and the outline.
	 */
	private static final int ARC = 12;

	public void installUI(JComponent c) {
		super.installUI(c);
		AbstractButton button = (AbstractButton) c;
		// Not opaque, so the area outside the rounded corners shows the parent instead of a square
		// background.
		button.setOpaque(false);
		// Without rollover the model never reports isRollover, and the hover brightening in paint
		// would never happen.
		button.setRolloverEnabled(true);
		button.setBorder(BorderFactory.createEmptyBorder(8, 14, 8, 14));
		button.setFont(button.getFont().deriveFont(java.awt.Font.BOLD, 16f));
	}

	public void paint(Graphics g, JComponent c) {
		AbstractButton button = (AbstractButton) c;
		ButtonModel model = button.getModel();
		// A copy of the graphics, disposed before super.paint, so the antialiasing hint does not
		// carry over to the text drawing.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color base = button.getBackground();
		// Disabled wins over pressed or selected, which in turn win over hover.
		if (!model.isEnabled()) {
			base = Color.lightGray;
		} else if (model.isPressed() || model.isSelected()) {
			base = base.darker();
		} else if (model.isRollover()) {
			base = base.brighter();
		}
		g2.setPaint(new GradientPaint(0, 0, base.brighter(), 0, c.getHeight(), base));
		// Width and height minus one keep the outline's right and bottom edges inside the
		// component.
		g2.fillRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, ARC, ARC);
		g2.setColor(Color.darkGray);
		g2.drawRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, ARC, ARC);
		g2.dispose();
		super.paint(g, c);
	}
}
