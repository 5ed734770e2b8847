/*
 * The contract between the card designer and one kind of element: names for the tool bar, creating
 * an element from a drawn rectangle, and editing an existing element.
 */
package com.dx.efestival.accreditation;

/**
 * One kind of element the card designer can put on a card: its name in the tool bar, how a new
 * one is made where the user drew it, and how the user edits one.
 */
public interface CardElementEditor {
	String getElementName();

	String getElementDescription();

	/** A new element at x, y (inches, card corner at CardEditorComponent.MARGIN), width by height inches. */
	CardElement create(double x, double y, double width, double height);

	/** Lets the user change the element's settings (text, field, image...). */
	void edit(CardElement element);

	/**
	 * The designer compares this with an element's exact class to find the editor for a
	 * double-click.
	 */
	Class<? extends CardElement> getElementType();
}
