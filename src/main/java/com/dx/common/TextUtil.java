/*
 * Static, stateless helpers: date formats and parsers are made anew on every call, and
 * format(Object) routes values to the date or number formats. The number formats build on
 * DecimalFormat with a decimal comma and space grouping.
 */
package com.dx.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

/**
 * Text formats of the programs: Norwegian dates (dd.MM.yyyy, HH:mm), numbers with decimal comma,
 * yyyy-MM-dd for SQL, and small string helpers.
 */
public class TextUtil {

	private static final String[] DAY_NAMES = {"søndag", "mandag", "tirsdag", "onsdag", "torsdag", "fredag", "lørdag"};
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Dates as date and time, numbers as amounts, null as "". */
	public static String format(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return formatDateTime((Date) value);
		}
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			// Whole values get no decimals and others two, both without grouping: 1234.0 gives
			// "1234" and 1234.5 gives "1234,50".
			return format((Number) value, d == Math.rint(d) ? 0 : 2, false);
		}
		return value.toString();
	}

	/** The number with the given decimals and space as thousands separator, e.g. "1 234,50". */
	public static String format(Number value, int decimals) {
		return format(value, decimals, true);
	}

	public static String format(Number value, int decimals, boolean grouping) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator(' ');
		symbols.setMinusSign('-');
		// "#,##0" groups by three and keeps at least one integer digit, so 0.5 with two decimals
		// gives "0,50".
		DecimalFormat format = new DecimalFormat("#,##0", symbols);
		format.setGroupingUsed(grouping);
		// HALF_UP instead of DecimalFormat's usual HALF_EVEN: 0.5 and 2.5 with no decimals give
		// "1" and "3".
		format.setRoundingMode(RoundingMode.HALF_UP);
		format.setMinimumFractionDigits(decimals);
		format.setMaximumFractionDigits(decimals);
		return format.format(value);
	}

	/** The value padded on the left with fill to width characters, e.g. format(42, '0', 6) gives "000042". */
	public static String format(Object value, char fill, int width) {
		// null becomes "null"; a value that already has width characters or more is returned
		// unchanged.
		StringBuilder s = new StringBuilder(String.valueOf(value));
		while (s.length() < width) {
			s.insert(0, fill);
		}
		return s.toString();
	}

	private static String format(Date date, String pattern) {
		// A new SimpleDateFormat each call, since one instance must not be shared between threads;
		// a null date gives "".
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDate(Date date) {
		return format(date, "dd.MM.yyyy");
	}

	public static String formatTime(Date date) {
		return format(date, "HH:mm");
	}

	public static String formatDateTime(Date date) {
		return format(date, "dd.MM.yyyy HH:mm");
	}

	/** yyyy-MM-dd, the form of dates in SQL text. */
	public static String dbFormat(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/** Reads a yyyy-MM-dd date. */
	public static Date dbFormat(String date) {
		return parse(date, "yyyy-MM-dd");
	}

	private static Date parse(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Strict, so a day past the month's end or a minute of 61 gives null instead of
			// rolling over.
			format.setLenient(false);
			return format.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** Reads dd.MM.yyyy; null when the text is no such date. */
	public static Date parseDate(String date) {
		return parse(date, "dd.MM.yyyy");
	}

	/** Reads HH:mm or HH:mm:ss as a time on 1 January 1970; null when the text is no such time. */
	public static Date parseTime(String time) {
		// Five characters or fewer select HH:mm: "08:30" uses HH:mm and "08:30:15" uses HH:mm:ss.
		return parse(time, time != null && time.trim().length() > 5 ? "HH:mm:ss" : "HH:mm");
	}

	/** The Norwegian weekday, e.g. "mandag". */
	public static String getDayName(Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		// DAY_OF_WEEK counts Sunday as 1, hence the shift onto the array that starts with søndag.
		return DAY_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** The first three letters of the weekday, e.g. "man". */
	public static String getDayShortName(Date date) {
		// e.g. "lørdag" gives "lør".
		return getDayName(date).substring(0, 3);
	}

	/** dd.MM.yyyy for one day, dd.MM-dd.MM.yyyy when the period ends on a later day. */
	public static String getDateStringForPeriode(Date from, Date to) {
		// The days are compared at midnight, so two times on the same day give a single date.
		if (to == null || Util.ensureDate(from).equals(Util.ensureDate(to))) {
			return formatDate(from);
		}
		// Only the end date carries the year.
		return format(from, "dd.MM") + "-" + formatDate(to);
	}

	/** The time from start to end as h:mm:ss. */
	public static String getTimeText(Date start, Date end) {
		long seconds = (end.getTime() - start.getTime()) / 1000;
		// 3725 seconds give "1:02:05"; hours are not wrapped at 24, and an end before the start
		// gives negative fields.
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** The elements separated by ", ". */
	public static String list(List<?> list) {
		return list(list.toArray());
	}

	public static String list(Object[] values) {
		return merge(values, ", ");
	}

	public static String merge(Object[] values, String separator) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				s.append(separator);
			}
			// A null element appears as "null"; an empty array gives "".
			s.append(values[i]);
		}
		return s.toString();
	}

	/** "a, b og c". */
	public static String mergeReadable(List<String> values) {
		// Needs at least one element, since an empty list fails at values.get(-1); two elements
		// give "a og b".
		if (values.size() == 1) {
			return values.get(0);
		}
		return merge(values.subList(0, values.size() - 1).toArray(), ", ") + " og " + values.get(values.size() - 1);
	}

	/** The text broken at spaces into lines of at most width characters (longer words stay whole). */
	public static String[] split(String text, int width) {
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			// A word starts a new line when the line plus a space and the word would exceed width:
			// "aa bb cc" at width 5 gives "aa bb" and "cc".
			if (line.length() > 0 && line.length() + 1 + word.length() > width) {
				lines.add(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0) {
				line.append(' ');
			}
			// Consecutive spaces yield empty words, so the extra spaces remain in the output.
			line.append(word);
		}
		// There is always at least one line; empty text gives one empty line.
		lines.add(line.toString());
		return lines.toArray(new String[lines.size()]);
	}

	public static String formatWidthAsHtml(String text, int width) {
		return "<html><body>" + merge(split(text, width), "<br>") + "</body></html>";
	}

	/** The Norwegian plural of the word unless count is 1: "billett" gives "billetter", "time" gives "timer". */
	public static String multi(String word, int count) {
		if (count == 1) {
			return word;
		}
		// Any count but 1 gives the plural, 0 included.
		return word.endsWith("e") ? word + "r" : word + "er";
	}

	/** The text without any occurrence of c. */
	public static String strip(String text, char c) {
		// Literal replacement, not a regex, so characters such as '.' need no escaping.
		return text.replace(String.valueOf(c), "");
	}

	public static String removeSpaces(String text) {
		// \s also removes tabs and line breaks.
		return text.replaceAll("\\s", "");
	}

	/** The text contains one of the characters. */
	public static boolean containsAny(String text, String characters) {
		for (int i = 0; i < characters.length(); i++) {
			if (text.indexOf(characters.charAt(i)) >= 0) {
				return true;
			}
		}
		// An empty set of characters gives false.
		return false;
	}

	/** A letter, digit, space or punctuation that may be typed into a text, not a control key. */
	public static boolean isValidTextCharacter(char c) {
		// KeyEvent reports CHAR_UNDEFINED for keys that produce no character, e.g. arrows or
		// function keys.
		return !Character.isISOControl(c) && c != java.awt.event.KeyEvent.CHAR_UNDEFINED;
	}

	public static String md5(String text) {
		// UTF-8, so the sum does not depend on the platform's default charset.
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The MD5 sum as 32 lower-case hex digits. */
	public static String md5(byte[] bytes) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				// The mask turns the byte into 0–255, so each one prints as exactly two hex
				// digits.
				s.append(String.format("%02x", b & 0xff));
			}
			return s.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is required of every Java platform, so this is not expected.
			throw new IllegalStateException(e);
		}
	}

	/** Eight random letters and digits, without look-alikes (0/O, 1/l/I). */
	public static String generatePassword() {
		String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			// Each of the eight positions is drawn uniformly from the 56 characters of the
			// alphabet.
			s.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return s.toString();
	}

	/** Mends text whose UTF-8 bytes were read as ISO-8859-1. */
	public static String iso8859toutf8(String text) {
		// ISO-8859-1 maps every char 0–255 back to one byte, recovering the raw bytes so they can
		// be decoded as UTF-8: "Ã¸" becomes "ø". Characters above 255 turn into '?'.
		return text == null ? null : new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	/** key=value lines as properties. */
	public static Properties parseValues(String text) {
		Properties props = new Properties();
		if (text == null) {
			return props;
		}
		try {
			BufferedReader reader = new BufferedReader(new StringReader(text));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				int i = line.indexOf('=');
				if (i > 0) {
					// Splits at the first '=', so "a=b=c" gives key a and value "b=c". The key is
					// trimmed but the value is not; lines without a key are skipped, and a later
					// duplicate wins.
					props.setProperty(line.substring(0, i).trim(), line.substring(i + 1));
				}
			}
		} catch (IOException e) {
			// A StringReader does not fail, so this is not expected.
			throw new IllegalStateException(e);
		}
		return props;
	}

	/** The number in the text, or null when it is none. */
	public static Integer safeNumberFormat(String text) {
		try {
			// " 42 " gives 42; null text throws NullPointerException rather than giving null.
			return Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The package of the object's class as a resource path, e.g. "com/dx/ebillett/backend". */
	public static String getPath(Object object) {
		return object.getClass().getPackage().getName().replace('.', '/');
	}
}
