/*
 * Supplies the card designer with coloured boxes: create places a CardBoxElement where the user
 * drew, and edit lets the user choose its colour.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;

import javax.swing.JColorChooser;

/**
 * Puts coloured boxes on cards; a box without a colour of its own takes the category's colour.
 */
public class CardBoxElementEditor implements CardElementEditor {

	public String getElementName() {
		return "Boks";
	}

	public String getElementDescription() {
		return "Farget boks (kategoriens farge når ingen er valgt)";
	}

	public CardElement create(double x, double y, double width, double height) {
		CardBoxElement element = new CardBoxElement();
		element.init(width, height, x, y);
		return element;
	}

	/** Cancelling the colour chooser gives the category's colour. */
	public void edit(CardElement element) {
		CardBoxElement box = (CardBoxElement) element;
		// The chooser opens on the current colour; its null result on cancel clears the box's
		// colour, which brings back the category colour.
		box.setColor(JColorChooser.showDialog(GuiUtil.getMainFrame(), "Farge (Avbryt gir kategoriens farge)", box.getColor()));
	}

	public Class<? extends CardElement> getElementType() {
		return CardBoxElement.class;
	}
}
