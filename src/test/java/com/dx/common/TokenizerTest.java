/*
 * Tests the two tokenizers: CSVStringTokenizer with quoted fields and DXStringTokenizer with empty
 * fields between delimiters. Both return null once the input is used up.
 */
package com.dx.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TokenizerTest {

	@Test
	void csvQuotesKeepDelimitersAndDoubledQuotes() {
		// Quotes keep a delimiter inside a field, a doubled quote inside quotes becomes one quote,
		// and the trailing delimiter gives a last empty token.
		CSVStringTokenizer st = new CSVStringTokenizer("Ola;\"Nordmann; jr\";;\"sa \"\"hei\"\"\";", ";");
		assertEquals("Ola", st.nextToken());
		assertEquals("Nordmann; jr", st.nextToken());
		assertEquals("", st.nextToken());
		assertEquals("sa \"hei\"", st.nextToken());
		assertEquals("", st.nextToken());
		assertNull(st.nextToken());
	}

	@Test
	void dxTokenizerKeepsEmptyFields() {
		DXStringTokenizer st = new DXStringTokenizer("id;;tekst", ";");
		assertEquals("id", st.nextToken());
		assertEquals("", st.nextToken());
		assertEquals("tekst", st.nextToken());
		assertNull(st.nextToken());
	}
}
