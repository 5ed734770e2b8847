/*
 * Formats each line as a timestamp, the level and the message, and picks the stream by level. The
 * DEBUG check reads Settings on every call, so switching logDebug takes effect at once.
 */
package com.dx.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes log lines to standard out (errors and warnings to standard error). DEBUG lines are only
 * written while the setting "logDebug" is on.
 */
public class Logger {

	public enum LogType {
		DEBUG, INFO, WARN, ERROR
	}

	public static void log(LogType type, String format, Object... args) {
		if (type == LogType.DEBUG && !Settings.getInstance().getValueAsBoolean("logDebug", false)) {
			return;
		}
		// Without arguments the format is printed as is, so a message such as "50% done" is never
		// run through String.format.
		String message = args == null || args.length == 0 ? format : String.format(format, args);
		// A new SimpleDateFormat is made per call, since one instance must not be shared between
		// threads; %-5s pads "INFO" and "WARN" to the width of "DEBUG".
		String line = String.format("%s %-5s %s", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), type, message);
		if (type == LogType.WARN || type == LogType.ERROR) {
			System.err.println(line);
		} else {
			System.out.println(line);
		}
	}
}
