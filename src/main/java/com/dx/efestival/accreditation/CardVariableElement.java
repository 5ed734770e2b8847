package com.dx.efestival.accreditation;

import com.dx.efestival.model.Person;

import java.awt.Color;
import java.awt.Graphics2D;

import org.dom4j.Element;

/**
 * A field on a card filled in for the person (name, category, valid days...). Subclasses name the
 * fields (ids) they know and give a field's text; the designer shows the field's name instead.
 */
public abstract class CardVariableElement extends CardElement {
	/** The id of the field shown. */
	protected String name;
	private float size = 10;
	private boolean bold;
	private boolean centred;
	private Color color = Color.black;

	/** The field's name shown to the user, null for an unknown id. */
	public abstract String getName(String id);

	public abstract String[] getIDs();

	protected abstract CardVariableElement createInstance();

	protected abstract String getTextForName(Person person, Object extra);

	public void paint(Graphics2D g, Person person, Object extra) {
		String text = person != null ? getTextForName(person, extra) : "[" + getName(name) + "]";
		drawText(g, text, size, bold, color, centred);
	}

	@Override
	protected void write(Element element) {
		element.addAttribute("name", name);
		element.addAttribute("size", String.valueOf(size));
		element.addAttribute("bold", String.valueOf(bold));
		element.addAttribute("centred", String.valueOf(centred));
		element.addAttribute("color", String.valueOf(color.getRGB()));
	}

	@Override
	protected void read(Element element) {
		name = element.attributeValue("name");
		size = Float.parseFloat(element.attributeValue("size", "10"));
		bold = Boolean.parseBoolean(element.attributeValue("bold"));
		centred = Boolean.parseBoolean(element.attributeValue("centred"));
		color = new Color(Integer.parseInt(element.attributeValue("color", String.valueOf(Color.black.getRGB()))), true);
	}

	public String getId() {
		return name;
	}

	public void setId(String id) {
		this.name = id;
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
}
