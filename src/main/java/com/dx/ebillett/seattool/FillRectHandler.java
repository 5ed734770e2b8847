/*
 * Paints a rectangle filled with the background colour and outlined in the foreground colour.
 */
package com.dx.ebillett.seattool;

import java.awt.Graphics2D;

/** A rectangle filled with the background colour, outlined in the foreground colour. Its class name is stored in sete_grafikk.drawhandler. */
public class FillRectHandler extends DrawHandler
{
	protected void paint(Graphics2D g, int width, int height)
	{
		g.setColor(getBackground());
		// The fill covers the full bounds; the outline is then drawn on top, one pixel smaller so
		// it stays inside.
		g.fillRect(0, 0, width, height);
		g.setColor(getForeground());
		g.drawRect(0, 0, width - 1, height - 1);
	}
}
