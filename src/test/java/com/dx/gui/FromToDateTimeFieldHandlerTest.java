/*
 * Tests FromToDateTimeFieldHandler, which moves the "to" field along with "from". It keeps the
 * length last set, including one typed into "to". It can be paused and re-read with stopHandling,
 * reset and startHandling, and cleanup detaches it for good. JUnit makes a new instance per test,
 * so each test gets fresh fields.
 */
package com.dx.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class FromToDateTimeFieldHandlerTest {
	private final DateTimeField2 from = new DateTimeField2();
	private final DateTimeField2 to = new DateTimeField2();

	@Test
	void toMovesWithFromAndKeepsTheLengthLastGiven() {
		from.setDate(new Date(124, 5, 1, 12, 0));
		to.setDate(new Date(124, 5, 1, 13, 0));
		// The length taken at construction is one hour, so from 20:00 gives 21:00.
		FromToDateTimeFieldHandler handler = new FromToDateTimeFieldHandler(from, to);

		from.setDate(new Date(124, 5, 3, 20, 0));
		assertEquals(new Date(124, 5, 3, 21, 0), to.getDate());

		// Typing 23:30 and posting the action sets the length to 3h30 from 20:00, so from 10:00
		// gives 13:30.
		to.getTimeField().setText("23:30");
		to.getTimeField().postActionEvent();
		from.setDate(new Date(124, 5, 4, 10, 0));
		assertEquals(new Date(124, 5, 4, 13, 30), to.getDate());

		handler.stopHandling();
		from.setDate(new Date(124, 5, 10, 10, 0));
		to.setDate(new Date(124, 5, 10, 11, 0));
		// While stopped the fields change freely; reset re-reads them, giving a length of one
		// hour.
		handler.reset();
		handler.startHandling();
		from.setDate(new Date(124, 5, 11, 10, 0));
		assertEquals(new Date(124, 5, 11, 11, 0), to.getDate());

		handler.cleanup();
		from.setDate(new Date(124, 5, 20, 10, 0));
		// After cleanup, to keeps the value from before.
		assertEquals(new Date(124, 5, 11, 11, 0), to.getDate());
	}

	@Test
	void withoutLengthToIsKeptAfterFrom() {
		to.setDate(new Date(124, 5, 1, 13, 0));
		// From has no date, so there is no length and to simply takes from's value.
		new FromToDateTimeFieldHandler(from, to);
		from.setDate(new Date(124, 5, 2, 9, 0));
		assertEquals(new Date(124, 5, 2, 9, 0), to.getDate());
	}

	@Test
	void datesStayOnTheirDayAcrossDaylightSaving() {
		TimeZone zone = TimeZone.getDefault();
		// Oslo moves to summer time on 31 March 2024, between the two from dates. The five-day gap
		// is kept as whole days, landing at midnight on 3 April. The old zone is restored in
		// finally so other tests are unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Oslo"));
		try {
			DateField dfFrom = new DateField();
			DateField dfTo = new DateField();
			dfFrom.setDate(new Date(124, 2, 20));
			dfTo.setDate(new Date(124, 2, 25));
			new FromToDateTimeFieldHandler(dfFrom, dfTo);
			dfFrom.setDate(new Date(124, 2, 29));
			assertEquals(new Date(124, 3, 3), dfTo.getDate());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
