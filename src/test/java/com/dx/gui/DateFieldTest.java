/*
 * Tests DateField, TimeField and DateTimeField2. Typed text is read as soon as it changes; a wrong
 * entry keeps the last good value. An action event rewrites the text in fixed format and notifies
 * date listeners only when the date is valid.
 */
package com.dx.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class DateFieldTest {

	@Test
	void dateFieldReadsTypedDateAndRefusesAWrongOne() {
		DateField field = new DateField();
		List<Object> events = new ArrayList<Object>();
		field.addDateTimeListener(events::add);
		JTextField text = field.getTextField();

		// Day and month may be typed without leading zeros; the expected date is 1 June 2024 in
		// the deprecated year-minus-1900 form.
		text.setText("1.6.2024");
		assertEquals(new Date(124, 5, 1), field.getDate());
		((DateTextField) text).postActionEvent();
		assertEquals("01.06.2024", text.getText());
		assertEquals(List.of(field), events);

		// An impossible day, a two-digit year, trailing text and empty text are all refused. The
		// date stays, the text is restored, and no further events fire.
		for (String wrong : new String[] { "31.02.2024", "1.6.24", "1.6.2024x", "" }) {
			text.setText(wrong);
			assertEquals(new Date(124, 5, 1), field.getDate(), wrong);
			((DateTextField) text).postActionEvent();
			assertEquals("01.06.2024", text.getText());
		}
		assertEquals(1, events.size());

		// With null allowed, empty text reads as no date.
		field.setAllowNull(true);
		text.setText("");
		assertNull(field.getDate());
	}

	@Test
	void dateFieldKeepsTheTimeOfTheDateItWasGiven() {
		DateField field = new DateField();
		Date date = new Date(124, 5, 1, 14, 30);
		field.setDate(date);
		assertEquals(date, field.getDate());
		// The untouched field returns the given date with its time; a typed day reads as midnight.
		field.getTextField().setText("2.6.2024");
		assertEquals(new Date(124, 5, 2), field.getDate());
	}

	@Test
	void timeFieldReadsTypedTimeAndRefusesAWrongOne() {
		// The field's day is 1 January 1970, so only the time counts. Hour 25 is refused and the
		// action restores the last good time.
		TimeField field = new TimeField(new Date(70, 0, 1, 8, 0));
		field.setText("9:05");
		assertEquals(new Date(70, 0, 1, 9, 5), field.getDate());
		field.setText("25:00");
		assertEquals(new Date(70, 0, 1, 8, 0), field.getDate());
		field.postActionEvent();
		assertEquals("08:00", field.getText());
	}

	@Test
	void dateTimeFieldJoinsDayAndTime() {
		DateTimeField2 field = new DateTimeField2();
		field.setDate(new Date(124, 5, 1, 12, 0));
		// The typed time is combined with the day already set.
		field.getTimeField().setText("18:45");
		assertEquals(new Date(124, 5, 1, 18, 45), field.getDate());
		field.setDate(null);
		assertNull(field.getDate());
	}
}
