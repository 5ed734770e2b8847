/*
 * Limits length through willAccept, which accepts a text of at most maxCharacters characters. A
 * maximum of 0 accepts only the empty text.
 */
package com.dx.gui;

/**
 * A text field that refuses text longer than its maximum.
 */
public class MaxCharacterTextField extends VerifyInputTextField {

	private final int maxCharacters;

	public MaxCharacterTextField(int maxCharacters) {
		this.maxCharacters = maxCharacters;
	}

	protected boolean willAccept(String text) {
		return text.length() <= maxCharacters;
	}
}
