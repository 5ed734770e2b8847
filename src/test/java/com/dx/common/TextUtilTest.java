/*
 * Tests TextUtil's Norwegian formatting and parsing. It covers padded IDs, amounts with a decimal
 * comma and a space as thousands separator, dd.MM.yyyy and HH:mm beside the SQL form yyyy-MM-dd,
 * ticket periods, day names and small text helpers. Dates are built in the default time zone
 * through the local helper.
 */
package com.dx.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class TextUtilTest {

	private static Date date(int year, int month, int day, int hour, int minute) {
		// GregorianCalendar counts months from 0, so the helper takes months from 1 and subtracts
		// one.
		return new GregorianCalendar(year, month - 1, day, hour, minute).getTime();
	}

	@Test
	void idsArePaddedToFixedWidth() {
		assertEquals("0000000004521", TextUtil.format(4521L, '0', 13));
		assertEquals("000042", TextUtil.format("42", '0', 6));
		assertEquals("  7", TextUtil.format(7, ' ', 3));
		// Padding only fills up to the width and never cuts: a seven-digit value stays whole at
		// width 3.
		assertEquals("1234567", TextUtil.format(1234567, '0', 3));
	}

	@Test
	void amountsUseDecimalCommaAndOnlyNeededDecimals() {
		// Whole amounts show no decimals, but any fraction shows two: 12.5 gives "12,50", not
		// "12,5".
		assertEquals("150", TextUtil.format(150f));
		assertEquals("1500", TextUtil.format(1500.0));
		assertEquals("24,75", TextUtil.format(24.75f));
		assertEquals("12,50", TextUtil.format(12.5));
		assertEquals("1 234,50", TextUtil.format(1234.5, 2));
		// With zero decimals, halves round away from zero here: 1234.5 gives 1235 and -2.5 gives
		// -3.
		assertEquals("1235", TextUtil.format(1234.5f, 0, false));
		assertEquals("-3", TextUtil.format(-2.5, 0, false));
		assertEquals("", TextUtil.format((Object) null));
	}

	@Test
	void datesUseNorwegianAndSqlForms() {
		Date d = date(2012, 1, 18, 9, 5);
		assertEquals("18.01.2012", TextUtil.formatDate(d));
		assertEquals("09:05", TextUtil.formatTime(d));
		assertEquals("18.01.2012 09:05", TextUtil.formatDateTime(d));
		assertEquals("18.01.2012 09:05", TextUtil.format(d));
		assertEquals("2012-01-18", TextUtil.dbFormat(d));
		assertEquals(date(2012, 1, 18, 0, 0), TextUtil.dbFormat("2012-01-18"));
		assertEquals("", TextUtil.formatDate(null));
	}

	@Test
	void parsingReadsTheSameFormsAndRejectsOthers() {
		assertEquals(date(1924, 1, 1, 0, 0), TextUtil.parseDate("01.01.1924"));
		// parseDate returns null instead of throwing, accepts only the dotted form, and rejects an
		// impossible day instead of rolling it into the next month.
		assertNull(TextUtil.parseDate("1924-01-01"));
		assertNull(TextUtil.parseDate("31.02.2012"));
		assertEquals("23:59", TextUtil.formatTime(TextUtil.parseTime("23:59")));
		// parseTime gives a time on the epoch day in local time and reads seconds when they are
		// present, which adds 59000 ms.
		assertEquals(date(1970, 1, 1, 23, 59).getTime() + 59000, TextUtil.parseTime("23:59:59").getTime());
	}

	@Test
	void periodsAndDaysOnTickets() {
		assertEquals("18.01.2012", TextUtil.getDateStringForPeriode(date(2012, 1, 18, 19, 0), date(2012, 1, 18, 22, 0)));
		// A period within one day shows a single date; across days, the start loses its year and
		// is joined to the end with a dash.
		assertEquals("18.01-20.01.2012", TextUtil.getDateStringForPeriode(date(2012, 1, 18, 19, 0), date(2012, 1, 20, 2, 0)));
		assertEquals("onsdag", TextUtil.getDayName(date(2012, 1, 18, 0, 0)));
		assertEquals("søn", TextUtil.getDayShortName(date(2012, 1, 22, 0, 0)));
		// Elapsed time shows hours unpadded and minutes and seconds as two digits: 1 h 2 min 3 s
		// gives "1:02:03".
		assertEquals("1:02:03", TextUtil.getTimeText(date(2012, 1, 18, 10, 0), new Date(date(2012, 1, 18, 11, 2).getTime() + 3000)));
	}

	@Test
	void textHelpers() {
		assertEquals("billett", TextUtil.multi("billett", 1));
		assertEquals("billetter", TextUtil.multi("billett", 3));
		// Zero counts as plural, like three; the expected endings differ by word, "er" after
		// billett and "r" after time.
		assertEquals("timer", TextUtil.multi("time", 0));
		assertEquals("5, 12", TextUtil.list(Arrays.asList(5L, 12L)));
		assertEquals("a, b og c", TextUtil.mergeReadable(Arrays.asList("a", "b", "c")));
		// Pieces break at spaces and hold at most 5 characters, so "ab cd" fits exactly and stays
		// together.
		assertArrayEquals(new String[] {"ab cd", "efgh", "i"}, TextUtil.split("ab cd efgh i", 5));
		// Each strip call removes one given character, so three calls clear the spaces and
		// brackets before the plus becomes "00".
		assertEquals("004798765432", TextUtil.strip(TextUtil.strip(TextUtil.strip("(+47) 98 76 54 32", ' '), ')'), '(').replace("+", "00"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", TextUtil.md5("abc"));
		assertEquals("1234", TextUtil.parseValues("cardno=1234\ncardissuerid=3").getProperty("cardno"));
		assertNull(TextUtil.safeNumberFormat("E1"));
	}
}
