/*
 * Keeps the font size, bold, centring and colour of a card text and draws a given text with them
 * through CardElement's drawText. write stores them as attributes of the element's XML node and
 * read restores them. Subclasses add their own text attribute and then call up to these methods.
 */
package com.dx.efestival.accreditation;

import java.awt.Color;
import java.awt.Graphics2D;

import org.dom4j.Element;

/**
 * A text on a card in a style of its own (font size in points, bold, centred, colour), stored with
 * the element. TextCardElement and CardVariableElement give the text.
 */
public abstract class StyledTextCardElement extends CardElement {
	private float size = 10;
	private boolean bold;
	private boolean centred;
	private Color color = Color.black;

	/** Draws the text in the element's style. */
	protected void drawText(Graphics2D g, String text) {
		drawText(g, text, size, bold, color, centred);
	}

	@Override
	protected void write(Element element) {
		element.addAttribute("size", String.valueOf(size));
		element.addAttribute("bold", String.valueOf(bold));
		element.addAttribute("centred", String.valueOf(centred));
		element.addAttribute("color", String.valueOf(color.getRGB()));
	}

	@Override
	protected void read(Element element) {
		// Missing attributes read as size 10, not bold, not centred and black, the same as a new
		// element; parseBoolean gives false for a missing value.
		size = Float.parseFloat(element.attributeValue("size", "10"));
		bold = Boolean.parseBoolean(element.attributeValue("bold"));
		centred = Boolean.parseBoolean(element.attributeValue("centred"));
		// The colour is stored as the signed ARGB int from getRGB and read back with alpha on, so
		// transparency survives the round trip.
		color = new Color(Integer.parseInt(element.attributeValue("color", String.valueOf(Color.black.getRGB()))), true);
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isCentred() {
		return centred;
	}

	public void setCentred(boolean centred) {
		this.centred = centred;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
