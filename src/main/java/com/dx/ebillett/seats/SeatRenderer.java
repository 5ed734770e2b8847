/*
 * The instance paint moves the origin to the seat, rotates about the seat's centre, draws, and
 * restores the caller's transform; the static paint does the fill and the one-pixel dark grey
 * outline. getColor maps each status to a fixed colour. The icon methods reuse the same drawing on
 * a 16 by 16 image. The look is read from Settings on every paint, so a changed setting shows at
 * the next redraw.
 */
package com.dx.ebillett.seats;

import com.dx.common.Settings;
import com.dx.ebillett.models.Seat;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Draws one seat (10 by 10 at its position, turned by its rotation) in the colour of its status.
 * The look follows the setting "seat-renderer-type": 0 squares, 1 circles.
 */
public class SeatRenderer
{
	public static final String SETTINGS_KEY = "seat-renderer-type";
	/**
	 * SectionGUI2 also uses SIZE to test which seats a frame hits, so changing it changes both the
	 * drawing and the hit area.
	 */
	public static final int SIZE = 10;

	public void paint(Graphics2D g, Seat seat, SeatStatus status)
	{
		AffineTransform orig = g.getTransform();
		g.translate(seat.getX(), seat.getY());
		if (seat.hasRotation())
		{
			// Rotating about (5, 5), the middle of the 10 by 10 box, turns the seat in place
			// instead of swinging it around its corner.
			g.rotate(Math.toRadians(seat.getRotation()), SIZE / 2d, SIZE / 2d);
		}
		paint(g, status, getPaintType());
		// Restoring the transform makes the next seat translate from the original origin; without
		// it, offsets and rotations would pile up from seat to seat.
		g.setTransform(orig);
	}

	private static void paint(Graphics2D g, SeatStatus status, int type)
	{
		// The antialiasing hint stays set on g after this returns.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(getColor(status));
		// Any type other than 1 draws a square.
		if (type == 1)
		{
			// Using SIZE - 1 keeps the outline's right and bottom edges inside the 10-pixel cell:
			// drawRect(0, 0, 9, 9) covers pixels 0 to 9.
			g.fillOval(0, 0, SIZE - 1, SIZE - 1);
		}
		else
		{
			g.fillRect(0, 0, SIZE - 1, SIZE - 1);
		}
		g.setColor(Color.darkGray);
		g.setStroke(new BasicStroke(1f));
		if (type == 1)
		{
			g.drawOval(0, 0, SIZE - 1, SIZE - 1);
		}
		else
		{
			g.drawRect(0, 0, SIZE - 1, SIZE - 1);
		}
	}

	public static Color getColor(SeatStatus status)
	{
		switch (status)
		{
			case SOLD:
				return new Color(200, 40, 40);
			case RESERVED:
				return new Color(240, 200, 40);
			case LOCKED:
				return Color.gray;
			case SELECTED:
				return new Color(30, 90, 220);
			case UNDER_SALE:
				return new Color(140, 180, 250);
			case REMOVED:
				return Color.white;
			// AVAILABLE gets green here, as would any status without a case.
			default:
				return new Color(110, 200, 110);
		}
	}

	public static int getPaintType()
	{
		// Falls back to 0 (squares) when the setting is not stored.
		return Settings.getInstance().getValueAsInteger(SETTINGS_KEY, 0);
	}

	/** Stores the look; views drawing seats listen to the setting and redraw. */
	public static void setPaintType(int type)
	{
		Settings.getInstance().setValue(SETTINGS_KEY, type);
	}

	public static String getDescription(int type)
	{
		// Every type other than 1 is described as square, matching paint.
		return type == 1 ? "Runde seter" : "Firkantede seter";
	}

	/** A free seat drawn in the given look. */
	public static Icon getIcon(int type)
	{
		return createIcon(SeatStatus.AVAILABLE, type);
	}

	/** A seat of the status, in the current look. */
	public static Icon getIcon(SeatStatus status)
	{
		return createIcon(status, getPaintType());
	}

	private static Icon createIcon(SeatStatus status, int type)
	{
		// The 10-pixel seat is moved 3 pixels in on the 16-pixel image, which leaves a 3-pixel
		// margin on each side (3 + 10 + 3 = 16).
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.translate(3, 3);
		paint(g, status, type);
		g.dispose();
		return new ImageIcon(image);
	}
}
