/*
 * Tests text fields that check input in their document: each insert is accepted or refused as a
 * whole. setText with refused text leaves the old text in place.
 */
package com.dx.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

class NumberTextFieldTest {

	/** Types the characters one by one at the end. */
	private static void type(VerifyInputTextField field, String text) throws BadLocationException {
		for (char c : text.toCharArray()) {
			field.getDocument().insertString(field.getDocument().getLength(), String.valueOf(c), null);
		}
	}

	@Test
	void numberFieldRefusesLettersAndReadsItsType() throws BadLocationException {
		NumberTextField field = new NumberTextField();
		type(field, "12");
		// The letter is dropped and the following digit is still accepted.
		type(field, "a");
		type(field, "3");
		assertEquals("123", field.getText());
		assertEquals(Integer.valueOf(123), field.getValue());

		// The replacement text is refused as a whole, so the old text stays.
		field.setText("12x");
		assertEquals("123", field.getText());

		// FLOAT takes a comma as the decimal mark; a second mark is refused. setValue(1500f) shows
		// no decimals.
		NumberTextField fee = new NumberTextField(NumberTextField.FLOAT);
		type(fee, "12,5");
		assertEquals(Float.valueOf(12.5f), fee.getValue());
		type(fee, ".");
		assertEquals("12,5", fee.getText());
		fee.setValue(1500f);
		assertEquals("1500", fee.getText());

		// The Long constructor gives a Long value. A lone minus sign reads as no value.
		assertEquals(Long.valueOf(7), new NumberTextField(7L).getValue());
		field.setText("-");
		assertNull(field.getValue());
	}

	@Test
	void verifyNumberFieldRefusesLettersAndDecimalsUnlessFloating() throws BadLocationException {
		VerifyNumberTextField field = new VerifyNumberTextField();
		// Letters and the point are dropped until floating is allowed; after that the value is a
		// Double.
		type(field, "4b.5");
		assertEquals("45", field.getText());
		assertEquals(Integer.valueOf(45), field.getValue());

		field.setAllowFloating(true);
		type(field, ".5");
		assertEquals(Double.valueOf(45.5), field.getValue());
		field.setText("");
		assertNull(field.getValue());
	}

	@Test
	void maxCharacterFieldRefusesLongerText() throws BadLocationException {
		// Length limit 3: the fourth character is dropped, longer setText is refused, and text of
		// exactly three is taken.
		MaxCharacterTextField field = new MaxCharacterTextField(3);
		type(field, "abcd");
		assertEquals("abc", field.getText());
		field.setText("wxyz");
		assertEquals("abc", field.getText());
		field.setText("xyz");
		assertEquals("xyz", field.getText());
	}
}
