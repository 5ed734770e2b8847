/*
 * Holds, for the whole program, which kind of card it works with and passes that kind on to
 * AccreditationCardModel. It also makes the prototype variable element that new field elements are
 * created from.
 */
package com.dx.efestival.accreditation;

/**
 * Sets a program up for one kind of cards: which cards the card model loads, and which fields the
 * variable elements of new cards offer.
 */
public final class CardSystem {
	/**
	 * The kind in effect until initiate is called.
	 */
	private static Card.Type type = Card.Type.ACCREDITATION;

	private CardSystem() {
	}

	public static void initiate(Card.Type type) {
		CardSystem.type = type;
		AccreditationCardModel.initiate(type);
	}

	public static Card.Type getType() {
		return type;
	}

	/** A new variable element of the card kind: accreditation fields of the person. */
	static CardVariableElement createVariableElement() {
		// Whatever the kind set by initiate, this always gives an AccreditationVariableElement.
		return new AccreditationVariableElement();
	}
}
