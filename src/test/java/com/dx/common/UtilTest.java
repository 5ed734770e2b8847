/*
 * Tests Util's date arithmetic, amounts in øre, colour and parameter parsing, and type checks. The
 * date helpers split a Date into its day at midnight and its time of day, join the two again, and
 * count differences by calendar field.
 */
package com.dx.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class UtilTest {

	private static Date date(int year, int month, int day, int hour, int minute) {
		// GregorianCalendar counts months from 0, hence the minus one.
		return new GregorianCalendar(year, month - 1, day, hour, minute).getTime();
	}

	@Test
	void dateAndTimeParts() {
		Date d = date(2012, 3, 24, 19, 30);
		assertEquals(date(2012, 3, 24, 0, 0), Util.ensureDate(d));
		// ensureTime drops the date part, so the same time of day on different dates compares
		// equal.
		assertEquals(Util.ensureTime(date(1999, 1, 1, 19, 30)), Util.ensureTime(d));
		// merge takes the date from the first argument and the time of day from the second.
		assertEquals(d, Util.merge(date(2012, 3, 24, 8, 0), Util.getTime("19:30")));
		assertEquals(date(2012, 3, 24, 0, 0), Util.nullOut(Util.nullOut(date(2012, 3, 24, 15, 0), Calendar.HOUR), Calendar.MINUTE));
		// maxTime is the last millisecond of the day: the next midnight minus one.
		assertEquals(date(2012, 3, 25, 0, 0).getTime() - 1, Util.maxTime(d).getTime());
		assertEquals(date(2010, 9, 1, 0, 0), Util.getDate("01.09.2010"));
	}

	@Test
	void differencesAndOverlaps() {
		// 25 March 2012 has 23 hours in Norway; it still counts as one day.
		assertEquals(2, Util.getDays(date(2012, 3, 24, 12, 0), date(2012, 3, 26, 9, 0)));
		// Hours are truncated: 3.5 hours give 3.
		assertEquals(3, Util.getHours(date(2012, 3, 24, 12, 0), date(2012, 3, 24, 15, 30)));
		// diff takes the later date first and diffDateField the earlier; both give 90 minutes.
		assertEquals(90, Util.diff(date(2012, 3, 24, 13, 30), date(2012, 3, 24, 12, 0), Calendar.MINUTE));
		assertEquals(90, Util.diffDateField(date(2012, 3, 24, 12, 0), date(2012, 3, 24, 13, 30), Calendar.MINUTE));
		assertTrue(Util.overlaps(date(2012, 1, 1, 10, 0), date(2012, 1, 1, 11, 0), date(2012, 1, 1, 10, 30), date(2012, 1, 1, 12, 0)));
		// Ranges that only touch at an end do not overlap, so the ends count as exclusive.
		assertFalse(Util.overlaps(date(2012, 1, 1, 10, 0), date(2012, 1, 1, 11, 0), date(2012, 1, 1, 11, 0), date(2012, 1, 1, 12, 0)));
		assertEquals(9, Util.getAge(date(2002, 6, 10, 0, 0), date(2012, 6, 9, 0, 0)));
		// Age goes up only on the birthday itself; one day earlier gives 9.
		assertEquals(10, Util.getAge(date(2002, 6, 10, 0, 0), date(2012, 6, 10, 0, 0)));
	}

	@Test
	void amountsInOere() {
		// 19.99 times 100 in double falls just under 1999, so amountInt must round and not
		// truncate.
		assertEquals(1999, Util.amountInt(19.99));
		assertEquals(-15000, Util.amountInt(-150.0));
	}

	@Test
	void colourAndParameterStrings() {
		assertEquals(new Color(0, 128, 128), Util.parseColor("008080"));
		// Parsing accepts an optional # and lower case; getColorHex gives six upper-case digits
		// with no #.
		assertEquals("E8E8E8", Util.getColorHex(Util.parseColor("#e8e8e8")));
		assertEquals("ok", Util.parseParamString("status=ok&solgt=3").getProperty("status"));
		assertThrows(IllegalArgumentException.class, () -> Util.verifyType(String.class, 1L));
	}
}
