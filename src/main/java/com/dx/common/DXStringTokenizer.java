/*
 * Each nextToken call cuts the text from position up to the next delimiter and moves position past
 * it. Once the final field is taken, position goes beyond the end.
 */
package com.dx.common;

/**
 * Splits a line at the delimiter like StringTokenizer, but keeps empty fields: "a;;b" gives "a",
 * "" and "b". After the last field nextToken returns null.
 */
public class DXStringTokenizer {

	private final String line;
	private final String delimiter;
	private int position;

	public DXStringTokenizer(String line, String delimiter) {
		this.line = line;
		this.delimiter = delimiter;
	}

	public String nextToken() {
		if (position > line.length()) {
			return null;
		}
		int end = line.indexOf(delimiter, position);
		if (end < 0) {
			end = line.length();
		}
		String token = line.substring(position, end);
		position = end + delimiter.length();
		// Pushing position past the end makes the next call return null. A trailing delimiter
		// still yields a final "", e.g. "a;" gives "a", "", then null.
		if (end == line.length()) {
			position = line.length() + 1;
		}
		return token;
	}
}
