/*
 * Base of the seat-map drawings. It keeps a bounds rectangle, foreground and background colours
 * and a Properties set, and leaves painting to subclasses, which paint at the origin into an area
 * of the given size. A new shape is drawn by calling start at the press point and then mouseMoved
 * for each drag position. Existing shapes are moved or resized through update and hit-tested with
 * isOver and isOnBoundary. getImage renders a fresh image of the bounds' size on every call.
 */
package com.dx.ebillett.seattool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Properties;

/**
 * A drawing on the seat map (sete_grafikk: a stage, a text, a line...): its bounds, colours and
 * own properties. Subclasses paint it; the class name is stored with the row and the handler is
 * made again by reflection, so subclasses need a public no-argument constructor.
 */
public abstract class DrawHandler
{
	/**
	 * Pixels of tolerance on each side of an edge for isOnBoundary.
	 */
	private static final int BOUNDARY = 3;
	protected Rectangle rect = new Rectangle();
	private Color foreground = Color.black;
	private Color background = Color.white;
	/**
	 * This is replaced as a whole by the seven-argument initialize; subclasses read and write it
	 * through getProperties.
	 */
	private Properties properties = new Properties();
	/** Where the pointer went down when the drawing was started. */
	protected Point start;

	public void initialize(Color foreground, Color background)
	{
		this.foreground = foreground;
		this.background = background;
	}

	public void initialize(int x, int y, int width, int height, Color foreground, Color background, Properties properties)
	{
		rect.setBounds(x, y, width, height);
		initialize(foreground, background);
		// A null argument becomes an empty set, so getProperties never returns null.
		this.properties = properties == null ? new Properties() : properties;
	}

	/** Paints the drawing into an area of the given size. */
	protected abstract void paint(Graphics2D g, int width, int height);

	public Properties getProperties()
	{
		return properties;
	}

	/** The drawing at its size. */
	public Image getImage()
	{
		// The image is at least 1x1 because BufferedImage rejects a zero size, but paint still
		// receives the real, possibly zero, width and height. An ARGB image starts fully
		// transparent, so only what paint draws shows.
		BufferedImage image = new BufferedImage(Math.max(1, rect.width), Math.max(1, rect.height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		paint(g, rect.width, rect.height);
		g.dispose();
		return image;
	}

	public void drawImage(Graphics2D g, int x, int y)
	{
		g.drawImage(getImage(), x, y, null);
	}

	/** Starts a drawing with the pointer at x, y. */
	public void start(int x, int y)
	{
		start = new Point(x, y);
		// The bounds stay zero-size until the first mouseMoved; start must be called before
		// mouseMoved, which reads the start point.
		rect.setBounds(x, y, 0, 0);
	}

	/** While drawing: the drawing spans from the start point to x, y. */
	public void mouseMoved(int x, int y)
	{
		// setFrameFromDiagonal normalises the corners, so dragging up or left still gives a
		// positive size. For example, start (50, 50) and pointer (20, 70) give x 20, y 50, width
		// 30, height 20.
		rect.setFrameFromDiagonal(start, new Point(x, y));
	}

	/** The top left corner of the drawing under way. */
	public Point getStart()
	{
		// This returns the bounds' top-left corner, not the press point, and the two differ after
		// a drag up or left.
		return rect.getLocation();
	}

	/** Moves the drawing to x, y. */
	public void update(int x, int y)
	{
		rect.setLocation(x, y);
	}

	public void update(int x, int y, int width, int height)
	{
		rect.setBounds(x, y, width, height);
	}

	public boolean isOver(int x, int y)
	{
		return rect.contains(x, y);
	}

	/** The edge within a few pixels of x, y. */
	public Direction isOnBoundary(int x, int y)
	{
		// Points outside the bounds grown by BOUNDARY on every side are rejected first. The edges
		// are then tested north, south, west, east in that order, so a point near a corner reports
		// NORTH or SOUTH. For example, with bounds (10, 10, 100, 50), the point (12, 11) gives
		// NORTH.
		if (!new Rectangle(rect.x - BOUNDARY, rect.y - BOUNDARY, rect.width + 2 * BOUNDARY, rect.height + 2 * BOUNDARY).contains(x, y))
		{
			return Direction.NONE;
		}
		if (Math.abs(y - rect.y) <= BOUNDARY)
		{
			return Direction.NORTH;
		}
		if (Math.abs(y - (rect.y + rect.height)) <= BOUNDARY)
		{
			return Direction.SOUTH;
		}
		if (Math.abs(x - rect.x) <= BOUNDARY)
		{
			return Direction.WEST;
		}
		if (Math.abs(x - (rect.x + rect.width)) <= BOUNDARY)
		{
			return Direction.EAST;
		}
		return Direction.NONE;
	}

	public Point getLocation()
	{
		return rect.getLocation();
	}

	public void setLocation(Point location)
	{
		rect.setLocation(location);
	}

	public Color getForeground()
	{
		return foreground;
	}

	public void setForeground(Color foreground)
	{
		this.foreground = foreground;
	}

	public Color getBackground()
	{
		return background;
	}

	public void setBackground(Color background)
	{
		this.background = background;
	}
}
