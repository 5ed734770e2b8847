/*
 * A drawing that paints a line from corner to corner across its bounds. The bounds do not record
 * which way the drag went, so mouseMoved stores that in the "rising" property, and paint reads it
 * to pick the diagonal.
 */
package com.dx.ebillett.seattool;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * A straight line in the foreground colour across its bounds. The property "rising" tells whether
 * it runs from the bottom left to the top right. Its class name is stored in sete_grafikk.drawhandler.
 */
public class DrawLineHandler extends DrawHandler
{
	public void mouseMoved(int x, int y)
	{
		super.mouseMoved(x, y);
		// The product of the offsets is negative when x and y moved in opposite directions. For
		// example, a drag from (0, 0) to (10, -10) gives -100, so rising is true and the line runs
		// from bottom left to top right.
		getProperties().setProperty("rising", String.valueOf((x - start.x) * (y - start.y) < 0));
	}

	protected void paint(Graphics2D g, int width, int height)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(getForeground());
		if (Boolean.parseBoolean(getProperties().getProperty("rising")))
		{
			g.drawLine(0, height - 1, width - 1, 0);
		}
		else
		{
			g.drawLine(0, 0, width - 1, height - 1);
		}
	}
}
