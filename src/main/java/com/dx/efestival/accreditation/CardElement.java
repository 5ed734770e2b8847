/*
 * The base of everything placed on a card: it holds the element's box in inches, tests whether a
 * point is inside it, and offers drawText for subclasses that show text. Subclasses paint
 * themselves for a person and extra and may store their own settings through write and read.
 */
package com.dx.efestival.accreditation;

import com.dx.efestival.model.Person;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;

import org.dom4j.Element;

/**
 * Something placed on a card, in inches from the designer's corner (the card's corner lies
 * CardEditorComponent.MARGIN in). It draws itself in a graphics scaled to inches, for the person
 * the card is made for (null in the designer).
 */
public abstract class CardElement {
	private double x;
	private double y;
	private double width;
	private double height;

	/**
	 * The size comes before the position, unlike setLocation and setSize.
	 */
	public void init(double width, double height, double x, double y) {
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
	}

	public abstract void paint(Graphics2D g, Person person, Object extra);

	/** Stores the element's own settings as attributes. */
	protected void write(Element element) {
	}

	protected void read(Element element) {
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Draws the text in the element's box, in the font size (points) or smaller so it fits the
	 * width, centred when asked, else from the left.
	 */
	protected void drawText(Graphics2D g, String text, float points, boolean bold, Color color, boolean centred) {
		if (text == null || text.length() == 0) {
			return;
		}
		// Units are inches, so a font of size 1 is derived to points/72: 12 points become 0.1667.
		Font font = new Font(Font.SANS_SERIF, bold ? Font.BOLD : Font.PLAIN, 1).deriveFont(points / 72f);
		double textWidth = font.getStringBounds(text, g.getFontRenderContext()).getWidth();
		if (textWidth > width) {
			// Shrinks the font in proportion to the overflow: text 3 inches wide in a 2 inch box
			// takes 12 points down to 8.
			font = font.deriveFont((float) (font.getSize2D() * width / textWidth));
			textWidth = font.getStringBounds(text, g.getFontRenderContext()).getWidth();
		}
		// Float metrics: the int ones of FontMetrics round a font this small (inches) to whole inches.
		LineMetrics metrics = font.getLineMetrics(text, g.getFontRenderContext());
		g.setFont(font);
		g.setColor(color);
		// Centred text starts half the spare width in; text that had to shrink fills the width, so
		// both ways then start at x.
		double left = centred ? x + (width - textWidth) / 2 : x;
		// As a layout: Java's PostScript printing sets a plain string of a font this small on top of itself.
		new TextLayout(text, font, g.getFontRenderContext()).draw(g, (float) left, (float) (y + (height + metrics.getAscent() - metrics.getDescent()) / 2));
	}

	public boolean contains(double px, double py) {
		// Points on the edges count as inside.
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}
}
