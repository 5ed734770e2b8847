/*
 * Paints a filled rectangle over the element's box. The colour is the element's own, or else the
 * background colour of the person's category, which is loaded from the database on the server and
 * from EfestivalCache elsewhere. Only the element's own colour is written to and read from the
 * card's XML.
 */
package com.dx.efestival.accreditation;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Person;
import com.dx.net.RemoteObjectRepository;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.dom4j.Element;

/**
 * A filled box on a card, in a colour of its own or, without one, in the colour of the person's
 * category.
 */
public class CardBoxElement extends CardElement {
	/**
	 * Null means the box takes the person's category colour.
	 */
	private Color color;

	public void paint(Graphics2D g, Person person, Object extra) {
		Color fill = color;
		if (fill == null && person != null) {
			fill = categoryColor(person);
		}
		// In the designer, where there is no person, a box without its own colour still shows as
		// light grey.
		if (fill == null && person == null) {
			fill = Color.lightGray;
		}
		// With a person whose category is not found, or has no colour, nothing is drawn.
		if (fill != null) {
			g.setColor(fill);
			g.fill(new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight()));
		}
	}

	private static Color categoryColor(Person person) {
		AcreditationGroup category;
		if (RemoteObjectRepository.isOnServer()) {
			try {
				category = DataObject.loadSingle(AcreditationGroup.class, "select * from akkrediterings_gruppe where id = ?", person.getCategoryID());
			} catch (DatabaseException e) {
				category = null;
			}
		} else {
			category = EfestivalCache.getInstance().getCategory(person);
		}
		return category != null ? category.getBackground() : null;
	}

	@Override
	protected void write(Element element) {
		if (color != null) {
			// Stored as the packed ARGB int, so transparency survives the round trip through read.
			element.addAttribute("color", String.valueOf(color.getRGB()));
		}
	}

	@Override
	protected void read(Element element) {
		String rgb = element.attributeValue("color");
		// A missing attribute resets the colour to null, so the box falls back to the category
		// colour.
		color = rgb != null ? new Color(Integer.parseInt(rgb), true) : null;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}
}
