/*
 * Three callbacks, each passing the CardElement that was selected, moved or resized.
 */
package com.dx.efestival.accreditation;

/**
 * Told by a CardEditorComponent what the user does with the elements of the card.
 */
public interface AccreditationEditorListener {
	void elementSelected(CardElement element);

	void elementMoved(CardElement element);

	void elementResized(CardElement element);
}
