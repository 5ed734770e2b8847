/*
 * Paints a fixed-height title strip: a vertical grey gradient, a gray line along the bottom edge
 * and the title in bold antialiased text at the left; setTitle swaps the text and repaints.
 */
package com.dx.ebillett.seats.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * The title strip over a part of the main window ("Forestillinger", "Detaljer", "Handlekurv").
 */
public class EHeader extends JComponent
{
	private String title;

	public EHeader(String title)
	{
		this.title = title;
		setFont(new Font("SansSerif", Font.BOLD, 12));
	}

	public void setTitle(String title)
	{
		this.title = title;
		repaint();
	}

	public Dimension getPreferredSize()
	{
		// The height is pinned at 20 pixels while the width keeps the component's usual preferred
		// width, so containers size only the width.
		return new Dimension(super.getPreferredSize().width, 20);
	}

	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(new GradientPaint(0, 0, new Color(235, 235, 240), 0, getHeight(), new Color(200, 200, 210)));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setColor(Color.gray);
		g2.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(Color.darkGray);
		g2.setFont(getFont());
		// With a null title only the gradient and the bottom line are painted.
		if (title != null)
		{
			// Centres the baseline, nudged up 2 pixels: with height 20 and an ascent of 12, the
			// baseline lands at (20 + 12) / 2 - 2 = 14.
			g2.drawString(title, 5, (getHeight() + g2.getFontMetrics().getAscent()) / 2 - 2);
		}
	}
}
