/*
 * Draw handler that paints one line of text stretched to whatever width and height it is given.
 * The font size comes from the "size" property, the text from "text".
 */
package com.dx.ebillett.seattool;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * A text on the seat map (TextGraphicsDialog), scaled to fill its bounds; properties "text" and
 * "size". Its class name is stored in sete_grafikk.drawhandler.
 */
public class TextHandler extends DrawHandler
{
	protected void paint(Graphics2D g, int width, int height)
	{
		String text = getProperties().getProperty("text", "");
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font("SansSerif", Font.PLAIN, Integer.parseInt(getProperties().getProperty("size", "12"))));
		// Measured at the stored font size. Math.max keeps an empty text from making a division by
		// zero. Example: a text 50 wide and 15 high painted into 100 by 30 gets scale factors 2
		// and 2.
		int textWidth = Math.max(1, g.getFontMetrics().stringWidth(text));
		int textHeight = Math.max(1, g.getFontMetrics().getHeight());
		g.scale(width / (double) textWidth, height / (double) textHeight);
		g.setColor(getForeground());
		// Drawing at the ascent puts the top of the text at the top of the bounds.
		g.drawString(text, 0, g.getFontMetrics().getAscent());
	}
}
