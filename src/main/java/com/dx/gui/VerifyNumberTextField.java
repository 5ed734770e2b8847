/*
 * willAccept allows an optional leading minus followed by digits, plus one decimal point or comma
 * when floating numbers are allowed. getValue trims the text and turns a comma into a point before
 * parsing it.
 */
package com.dx.gui;

/**
 * A text field for a whole number, or with setAllowFloating(true) a decimal number (point or
 * comma). Refuses other characters. getValue() gives an Integer (a Double when floating), null
 * while the text is empty or no number yet.
 */
public class VerifyNumberTextField extends VerifyInputTextField {

	private boolean allowFloating;

	/**
	 * Affects only edits made after the call; text already in the field is not checked again.
	 */
	public void setAllowFloating(boolean allowFloating) {
		this.allowFloating = allowFloating;
	}

	protected boolean willAccept(String text) {
		// Partial input such as an empty text, "-" or "3." is accepted so the user can type
		// through it. getValue gives null for the first two.
		return text.matches(allowFloating ? "-?\\d*([.,]\\d*)?" : "-?\\d*");
	}

	public Number getValue() {
		String text = getText().trim().replace(',', '.');
		try {
			return allowFloating ? (Number) Double.valueOf(text) : Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setValue(Number value) {
		setText(NumberTextField.format(value));
	}
}
