/*
 * Works as a cursor over one line. Each nextToken call resumes at position, reads until an
 * unquoted delimiter or the end, and returns the field without its quotes.
 */
package com.dx.common;

/**
 * Splits one CSV line at the delimiter. A field in double quotes may hold the delimiter, and ""
 * inside it stands for one quote. Empty fields are returned as "", and after the last field
 * nextToken returns null.
 */
public class CSVStringTokenizer {

	private final String line;
	private final String delimiter;
	private int position;

	public CSVStringTokenizer(String line, String delimiter) {
		this.line = line;
		this.delimiter = delimiter;
	}

	public String nextToken() {
		// Position is beyond the end only after the final field was returned, so the line is
		// exhausted.
		if (position > line.length()) {
			return null;
		}
		StringBuilder token = new StringBuilder();
		boolean quoted = false;
		while (position < line.length()) {
			char c = line.charAt(position);
			if (quoted) {
				// A doubled quote inside quotes adds one quote and skips the second, e.g. "a""b"
				// gives a"b.
				if (c == '"' && line.startsWith("\"", position + 1)) {
					token.append('"');
					position++;
				} else if (c == '"') {
					quoted = false;
				} else {
					token.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (line.startsWith(delimiter, position)) {
				position += delimiter.length();
				return token.toString();
			} else {
				token.append(c);
			}
			position++;
		}
		// Moving past the end makes the next call return null, and a line ending in a delimiter
		// still yields a final "".
		position++;
		return token.toString();
	}
}
