package com.dx.efestival.accreditation;

import com.dx.efestival.model.Person;

import java.awt.Color;
import java.awt.Graphics2D;

import org.dom4j.Element;

/**
 * A fixed text on a card.
 */
public class TextCardElement extends CardElement {
	private String text = "Tekst";
	private float size = 10;
	private boolean bold;
	private boolean centred;
	private Color color = Color.black;

	public void paint(Graphics2D g, Person person, Object extra) {
		drawText(g, text, size, bold, color, centred);
	}

	@Override
	protected void write(Element element) {
		element.addAttribute("text", text);
		element.addAttribute("size", String.valueOf(size));
		element.addAttribute("bold", String.valueOf(bold));
		element.addAttribute("centred", String.valueOf(centred));
		element.addAttribute("color", String.valueOf(color.getRGB()));
	}

	@Override
	protected void read(Element element) {
		text = element.attributeValue("text", "");
		size = Float.parseFloat(element.attributeValue("size", "10"));
		bold = Boolean.parseBoolean(element.attributeValue("bold"));
		centred = Boolean.parseBoolean(element.attributeValue("centred"));
		color = new Color(Integer.parseInt(element.attributeValue("color", String.valueOf(Color.black.getRGB()))), true);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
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
