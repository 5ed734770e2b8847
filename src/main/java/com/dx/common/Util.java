/*
 * Static helpers over Calendar in the default time zone, each working on a fresh calendar so that
 * callers' dates are never changed. Also holds colour, string, process and system-property
 * helpers.
 */
package com.dx.common;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Random;
import javax.swing.UIManager;

/**
 * Date arithmetic and small helpers shared by all programs.
 */
public class Util {

	/** Background of selected rows in the activity views. */
	public static Color background = new Color(0x008080);

	private static final Random RANDOM = new Random();

	private static Calendar calendar(Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal;
	}

	/** The date of the first argument with the time of day of the second; no time keeps the date as it is. */
	public static Date merge(Date date, Date time) {
		if (time == null) {
			return date;
		}
		Calendar d = calendar(date);
		Calendar t = calendar(time);
		// Copies the time fields, so a date at 00:00 merged with 14:30 gives that day at 14:30.
		d.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
		d.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
		d.set(Calendar.SECOND, t.get(Calendar.SECOND));
		d.set(Calendar.MILLISECOND, t.get(Calendar.MILLISECOND));
		return d.getTime();
	}

	/** The date at midnight, without its time of day; no date stays null. */
	public static Date ensureDate(Date date) {
		if (date == null) {
			return null;
		}
		Calendar cal = calendar(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/** The time of day alone, on 1 January 1970, so times of different dates compare. */
	public static Date ensureTime(Date date) {
		return ensureTime(date, false);
	}

	/** As ensureTime(Date); with ignoreSeconds the seconds and milliseconds are cleared too. */
	public static Date ensureTime(Date date, boolean ignoreSeconds) {
		Calendar cal = calendar(date);
		cal.set(1970, Calendar.JANUARY, 1);
		if (ignoreSeconds) {
			// e.g. 08:30:45.123 becomes 08:30:00.000, while setting only year, month and day
			// leaves the clock time untouched.
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		return cal.getTime();
	}

	/** The last moment (23:59:59.999) of the date's day. */
	public static Date maxTime(Date date) {
		Calendar cal = calendar(ensureDate(date));
		cal.add(Calendar.DAY_OF_MONTH, 1);
		// Next midnight minus one millisecond, which stays right on days of 23 or 25 hours.
		cal.add(Calendar.MILLISECOND, -1);
		return cal.getTime();
	}

	/** Today at midnight. */
	public static Date today() {
		return ensureDate(new Date());
	}

	public static Date add(Date date, int field, int amount) {
		Calendar cal = calendar(date);
		// Calendar carries over: adding 1 to MONTH from a day the next month lacks lands on that
		// month's last day, and DAY_OF_MONTH -1 on the first gives the previous month's last day.
		cal.add(field, amount);
		return cal.getTime();
	}

	public static Date getDateOffset(Date date, int field, int amount) {
		return add(date, field, amount);
	}

	/** The date with one calendar field set to zero; Calendar.HOUR clears the hour of the day. */
	public static Date nullOut(Date date, int field) {
		Calendar cal = calendar(date);
		// HOUR is the 12-hour field, and setting it to 0 on an afternoon time would give 12
		// o'clock, so HOUR_OF_DAY is cleared instead. Only this field changes; the minutes stay.
		cal.set(field == Calendar.HOUR ? Calendar.HOUR_OF_DAY : field, 0);
		return cal.getTime();
	}

	/** Parses a time of day, "HH:mm" or "HH:mm:ss", on 1 January 1970. */
	public static Date getTime(String time) {
		try {
			// The format is lenient, so "25:00" rolls into the next day instead of failing; unlike
			// TextUtil.parseTime, this throws on bad text.
			return new SimpleDateFormat(time.length() > 5 ? "HH:mm:ss" : "HH:mm").parse(time);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** Parses a date in the form dd.MM.yyyy. */
	public static Date getDate(String date) {
		try {
			// Lenient as well, so a day past the month's end rolls into the next month.
			return new SimpleDateFormat("dd.MM.yyyy").parse(date);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** Whole seconds since 1970, for comparing times. */
	public static int getSeconds(Date date) {
		// Truncates toward zero: 1999 ms gives 1.
		return (int) (date.getTime() / 1000);
	}

	/** Calendar days from the date of from to the date of to. */
	public static int getDays(Date from, Date to) {
		// Rounding absorbs days of 23 or 25 hours, whose midnights lie 0.96 or 1.04 days apart.
		return (int) Math.round((ensureDate(to).getTime() - ensureDate(from).getTime()) / 86400000.0);
	}

	/** Whole hours from from to to. */
	public static int getHours(Date from, Date to) {
		// Truncates toward zero: 90 minutes give 1 and minus 90 minutes give -1.
		return (int) ((to.getTime() - from.getTime()) / 3600000L);
	}

	/** a minus b in whole units of the field (Calendar.SECOND, MINUTE, HOUR(_OF_DAY) or DAY_OF_MONTH). */
	public static int diff(Date a, Date b, int field) {
		long millis = a.getTime() - b.getTime();
		switch (field) {
			case Calendar.MILLISECOND:
				return (int) millis;
			case Calendar.SECOND:
				return (int) (millis / 1000L);
			case Calendar.MINUTE:
				return (int) (millis / 60000L);
			case Calendar.HOUR:
			case Calendar.HOUR_OF_DAY:
				return (int) (millis / 3600000L);
			default:
				// Every other field counts calendar days, so 23:00 and 01:00 of the next day
				// differ by 1.
				return getDays(b, a);
		}
	}

	/** to minus from in whole units of the field. */
	public static int diffDateField(Date from, Date to, int field) {
		// Swaps the arguments into diff's order.
		return diff(to, from, field);
	}

	/** Half-open ranges [start1, end1) and [start2, end2) share some time. */
	public static boolean overlaps(Date start1, Date end1, Date start2, Date end2) {
		// Ranges that only touch, such as 10–11 and 11–12, do not overlap.
		return start1.before(end2) && start2.before(end1);
	}

	/** The point (px, py) lies in the rectangle x, y, width, height. */
	public static boolean isWithin(int x, int y, int width, int height, int px, int py) {
		// The right and bottom edges are outside: x 0 with width 10 accepts px 0 to 9.
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/** Full years from birth to date. */
	public static int getAge(Date birth, Date date) {
		Calendar b = calendar(birth);
		Calendar d = calendar(date);
		int age = d.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		if (d.get(Calendar.MONTH) < b.get(Calendar.MONTH)
				|| d.get(Calendar.MONTH) == b.get(Calendar.MONTH) && d.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH)) {
			// The year difference is one too many while the birthday is still to come in the
			// date's year; on the birthday itself the age already counts.
			age--;
		}
		return age;
	}

	public static boolean equals(Object a, Object b) {
		// Null-safe; two nulls are equal.
		return a == null ? b == null : a.equals(b);
	}

	/** Null-safe, nulls first. */
	public static int compareToIgnoreCase(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareToIgnoreCase(b);
	}

	/** A colour from six hex digits, e.g. "008080" (a leading # is allowed). */
	public static Color parseColor(String hex) {
		// Color(int) reads the lowest 24 bits as RGB and is always opaque.
		return new Color(Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16));
	}

	/** Six hex digits of the colour, the form parseColor reads. */
	public static String getColorHex(Color color) {
		// Upper-case with alpha dropped; parseColor reads it back to the same colour, apart from
		// alpha.
		return String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}

	public static Color getDefaultBackgroundColor() {
		// UIManager gives null when the look and feel has no such key.
		return UIManager.getColor("TableHeader.background");
	}

	public static Color getDefaultForegroundColor() {
		return UIManager.getColor("TableHeader.foreground");
	}

	/** Kroner to øre, rounded. */
	public static int amountInt(double amount) {
		// Math.round rounds halves up: 0.125 kroner give 13 øre and -0.125 give -12.
		return (int) Math.round(amount * 100);
	}

	/** 0 to max inclusive. */
	public static int random(int max) {
		// random(0) always gives 0; a negative max makes nextInt throw.
		return RANDOM.nextInt(max + 1);
	}

	/** The bytes from offset to the end. */
	public static byte[] subArray(byte[] bytes, int offset) {
		// An offset equal to the length gives an empty array; a larger one throws.
		return Arrays.copyOfRange(bytes, offset, bytes.length);
	}

	/** "a=1&b=2" as properties. */
	public static Properties parseParamString(String line) {
		Properties props = new Properties();
		if (line == null) {
			return props;
		}
		for (String pair : line.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				// No URL decoding is done, and names and values are trimmed. A pair without '=' or
				// without a name is skipped, so "a=1&b" gives only a.
				props.setProperty(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
			}
		}
		return props;
	}

	/** Throws when the object is not of the given type. */
	public static void verifyType(Class<?> type, Object object) {
		if (!type.isInstance(object)) {
			// null never passes, since isInstance(null) is false.
			throw new IllegalArgumentException("Expected " + type.getName() + ", got " + (object == null ? null : object.getClass().getName()));
		}
	}

	/** Waits on the monitor of the object; the caller holds it. */
	public static void wait(Object monitor) {
		try {
			monitor.wait();
		} catch (InterruptedException e) {
			// Restores the interrupt flag and returns, so the caller should check its condition in
			// a loop; without the lock held, wait throws IllegalMonitorStateException.
			Thread.currentThread().interrupt();
		}
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	/** A developer's run, started with -Ddx.devel=true. */
	public static boolean isDevel() {
		// Boolean.getBoolean is true only when the property equals "true", ignoring case.
		return Boolean.getBoolean("dx.devel");
	}

	/** The Java specification version as a number, e.g. 1.8 or 17. */
	public static double getJavaVersion() {
		// Values such as "1.8" and "17" both parse as doubles and compare in the right order.
		return Double.parseDouble(System.getProperty("java.specification.version"));
	}

	public static String getWorkingDirectory() {
		return System.getProperty("user.dir");
	}

	/** The directory where the programs keep downloads and scripts (~/.dx). */
	public static String getDataStoragePath() {
		File dir = new File(System.getProperty("user.home"), ".dx");
		// The directory is created on any call that finds it missing; it is the same directory
		// Settings uses by default.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** Hands the file to the desktop's opener, as HtmlReport.view hands it a URL. */
	public static void openFile(String path) throws IOException {
		open(new File(path).getAbsolutePath());
	}

	public static void openMailClient(String to, String subject, String body) throws IOException {
		// URLEncoder writes spaces as '+', which mailto does not decode, so they become %20, while
		// a literal '+' is already %2B: "a b+c" gives "a%20b%2Bc". The address itself is not
		// encoded.
		String query = "subject=" + encode(subject) + "&body=" + encode(body);
		open("mailto:" + to + "?" + query);
	}

	/** Windows' rundll32 url.dll,FileProtocolHandler, elsewhere open; one argument, so spaces stay in it. */
	private static void open(String target) throws IOException {
		// exec returns at once; the opener's outcome is not awaited.
		Runtime.getRuntime().exec(isWindows() ? new String[] {"rundll32", "url.dll,FileProtocolHandler", target} : new String[] {"open", target});
	}

	/**
	 * Declared as IOException because UnsupportedEncodingException is one.
	 */
	private static String encode(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	/** Throws when the host cannot be reached. */
	public static void ping(String host) throws IOException {
		// isReachable waits up to 5000 ms; an unknown host already throws from getByName.
		if (!InetAddress.getByName(host).isReachable(5000)) {
			throw new IOException(host + " svarer ikke");
		}
	}
}
