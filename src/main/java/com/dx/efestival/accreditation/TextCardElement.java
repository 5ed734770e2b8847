/*
 * Draws its one stored text in the inherited style, ignoring the person and extra object it is
 * painted for. It keeps that text as an attribute written before the style ones.
 */
package com.dx.efestival.accreditation;

import com.dx.efestival.model.Person;

import java.awt.Graphics2D;

import org.dom4j.Element;

/**
 * A fixed text on a card.
 */
public class TextCardElement extends StyledTextCardElement {
	private String text = "Tekst";

	public void paint(Graphics2D g, Person person, Object extra) {
		drawText(g, text);
	}

	@Override
	protected void write(Element element) {
		element.addAttribute("text", text);
		super.write(element);
	}

	@Override
	protected void read(Element element) {
		// A stored node without the attribute reads as an empty text, not as the new element's
		// default.
		text = element.attributeValue("text", "");
		super.read(element);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
