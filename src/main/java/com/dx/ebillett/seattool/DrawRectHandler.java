/*
 * Paints a rectangle outline in the foreground colour around the drawing's bounds.
 */
package com.dx.ebillett.seattool;

import java.awt.Graphics2D;

/** A rectangle outline in the foreground colour. Its class name is stored in sete_grafikk.drawhandler. */
public class DrawRectHandler extends DrawHandler
{
	protected void paint(Graphics2D g, int width, int height)
	{
		g.setColor(getForeground());
		// Using width - 1 and height - 1 keeps the outline inside the image.
		g.drawRect(0, 0, width - 1, height - 1);
	}
}
