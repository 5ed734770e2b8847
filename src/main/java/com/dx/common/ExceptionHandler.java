/*
 * Writes the throwable's full stack trace into a string and logs it as one error entry.
 */
package com.dx.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Last stop for exceptions nobody else handles: they are logged with their stack trace.
 */
public class ExceptionHandler {

	public static void handle(Throwable throwable) {
		// printStackTrace also writes the chain of causes.
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		Logger.log(Logger.LogType.ERROR, "%s", trace);
	}
}
