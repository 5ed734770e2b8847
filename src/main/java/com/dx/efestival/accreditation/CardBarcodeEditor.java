/*
 * Supplies the card designer with bar code elements: create places a CardBarcodeElement in the
 * rectangle the user drew, and edit does nothing because the element has no settings of its own.
 */
package com.dx.efestival.accreditation;

/**
 * Puts bar codes (Code 39 of the accreditation's id) on cards.
 */
public class CardBarcodeEditor implements CardElementEditor {

	public String getElementName() {
		return "Strekkode";
	}

	public String getElementDescription() {
		return "Strekkode med akkrediteringens nummer";
	}

	public CardElement create(double x, double y, double width, double height) {
		CardBarcodeElement element = new CardBarcodeElement();
		// init takes the size before the position, the reverse of create's parameters.
		element.init(width, height, x, y);
		return element;
	}

	public void edit(CardElement element) {
	}

	public Class<? extends CardElement> getElementType() {
		return CardBarcodeElement.class;
	}
}
