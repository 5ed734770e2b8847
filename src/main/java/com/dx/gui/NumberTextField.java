/*
 * Restricts input to numeric text through willAccept and converts between the text and a Number.
 * The type constant picks both the accepted pattern and the class that getValue parses into.
 * setValue writes through format, so values show without an exponent or trailing zeros.
 */
package com.dx.gui;

import java.math.BigDecimal;

/**
 * A text field for a number: refuses anything but digits, a leading minus and (for FLOAT) one
 * decimal point or comma. getValue() gives a Long, Integer or Float after the type, null while
 * the text is empty or no number yet.
 */
public class NumberTextField extends VerifyInputTextField {

	public static final int LONG = 0;
	public static final int INTEGER = 1;
	public static final int FLOAT = 2;

	private int type;

	public NumberTextField() {
		this(INTEGER);
	}

	public NumberTextField(int type) {
		this.type = type;
	}

	public NumberTextField(long value) {
		this(LONG);
		setValue(value);
	}

	public void setType(int type) {
		this.type = type;
	}

	protected boolean willAccept(String text) {
		// Partial numbers must pass while typing, so empty text, a lone "-", "12." and "-,5" also
		// match.
		return text.matches(type == FLOAT ? "-?\\d*([.,]\\d*)?" : "-?\\d*");
	}

	public Number getValue() {
		// A comma is read as a decimal point, so "12,5" gives 12.5 for FLOAT; for the other types
		// willAccept refuses commas.
		String text = getText().trim().replace(',', '.');
		try {
			// Partial text such as "" or "-" throws NumberFormatException and yields null. So does
			// an INTEGER text beyond the int range, e.g. "3000000000".
			return type == FLOAT ? Float.valueOf(text) : type == LONG ? (Number) Long.valueOf(text) : Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setValue(Number value) {
		setText(format(value));
	}

	/** Plain digits with a decimal point only where the number has decimals, e.g. 1500 or 12.5. */
	static String format(Number value) {
		if (value == null) {
			return "";
		}
		// Decimals go through a BigDecimal of the toString form, so 1.5E7f becomes "15000000" and
		// a BigDecimal of 12.50 becomes "12.5".
		if (value instanceof Float || value instanceof Double || value instanceof BigDecimal) {
			return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
		}
		// Any other Number is printed through longValue, which drops any fraction that Number may
		// have.
		return String.valueOf(value.longValue());
	}
}
