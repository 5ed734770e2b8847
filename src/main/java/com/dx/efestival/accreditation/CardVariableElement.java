/*
 * A text element whose text is one field of the person, chosen by an id. Subclasses list the ids,
 * name them and give a field's text for a person; paint shows that text, or in the designer the
 * field's name in brackets. The id is stored in the card's XML next to the style settings.
 */
package com.dx.efestival.accreditation;

import com.dx.efestival.model.Person;

import java.awt.Graphics2D;

import org.dom4j.Element;

/**
 * A field on a card filled in for the person (name, category, valid days...). Subclasses name the
 * fields (ids) they know and give a field's text; the designer shows the field's name instead.
 */
public abstract class CardVariableElement extends StyledTextCardElement {
	/** The id of the field shown. */
	protected String name;

	/** The field's name shown to the user, null for an unknown id. */
	public abstract String getName(String id);

	public abstract String[] getIDs();

	protected abstract CardVariableElement createInstance();

	protected abstract String getTextForName(Person person, Object extra);

	public void paint(Graphics2D g, Person person, Object extra) {
		// Without a person, the designer shows the field's name in square brackets; an id the
		// subclass does not know gives "[null]".
		String text = person != null ? getTextForName(person, extra) : "[" + getName(name) + "]";
		drawText(g, text);
	}

	@Override
	protected void write(Element element) {
		// The id comes before the style attributes that super writes.
		element.addAttribute("name", name);
		super.write(element);
	}

	@Override
	protected void read(Element element) {
		name = element.attributeValue("name");
		// super reads the style settings the same way write stored them.
		super.read(element);
	}

	public String getId() {
		return name;
	}

	public void setId(String id) {
		this.name = id;
	}
}
