package com.dx.csv;

import java.util.Map;

/** Receives each line of a DataImport. */
public interface ImportHandler {
	/**
	 * @param values the line's values keyed by the template's field names; unmapped fields are absent
	 * @return false when the line could not be imported
	 */
	boolean lineParsed(String line, Map<String, String> values);
}
