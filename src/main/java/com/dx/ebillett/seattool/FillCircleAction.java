/*
 * Paints an antialiased ellipse filled with the background colour and outlined in the foreground
 * colour.
 */
package com.dx.ebillett.seattool;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/** A circle (ellipse) filled with the background colour, outlined in the foreground colour. Its class name is stored in sete_grafikk.drawhandler. */
public class FillCircleAction extends DrawHandler
{
	protected void paint(Graphics2D g, int width, int height)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(getBackground());
		// The fill uses the same reduced size as the outline, so it does not extend past the
		// outline.
		g.fillOval(0, 0, width - 1, height - 1);
		g.setColor(getForeground());
		g.drawOval(0, 0, width - 1, height - 1);
	}
}
