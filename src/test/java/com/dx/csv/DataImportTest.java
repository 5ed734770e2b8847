/*
 * Tests DataImport with templates parsed from XML. After the header, each data line reaches the
 * handler with a map from field name to the CSV value in that field's column, and importLines
 * returns counts. ImportTemplate.isChanged is also checked to compare the set of fields and not
 * the chosen columns, and toXml to keep a column when the XML is read back.
 */
package com.dx.csv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DataImportTest {

	/**
	 * Wraps the given field elements in a template with a semicolon separator and a header line,
	 * read from a UTF-8 stream.
	 */
	private static ImportTemplate template(String fields) throws Exception {
		String xml = "<importtemplate separator=\";\" header=\"true\">" + fields + "</importtemplate>";
		return new ImportTemplate(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void eachLineReachesTheHandlerKeyedByTheTemplatesFields() throws Exception {
		// Columns count from zero and need not follow field order; column -1 maps a field to no
		// column, so its key is left out of the map.
		ImportTemplate template = template("<field name=\"FORNAVN\" column=\"1\"/><field name=\"ETTERNAVN\" column=\"0\"/>"
				+ "<field name=\"EPOST\" column=\"2\"/><field name=\"NOTAT\" column=\"-1\"/>");
		List<String> lines = new ArrayList<String>();
		List<Map<String, String>> values = new ArrayList<Map<String, String>>();
		DataImport dataImport = new DataImport(null, (line, map) -> {
			lines.add(line);
			values.add(map);
			// The handler's result says whether a line counts as imported; a line with an empty
			// first name returns false.
			return !map.get("FORNAVN").isEmpty();
		}, template);

		int[] counts = dataImport.importLines(new StringReader("Etternavn;Fornavn;Epost\nNordmann;Kari;kari@example.org\n\n\"Hansen; jr\";\"Ola \"\"O\"\"\"\nBerg;;x\n"));

		// The handler sees three lines, with the blank one skipped: two return true and "Berg;;x"
		// returns false, which matches {2, 1}.
		assertArrayEquals(new int[] { 2, 1 }, counts);
		assertEquals("Nordmann;Kari;kari@example.org", lines.get(0));
		assertEquals("Kari", values.get(0).get("FORNAVN"));
		assertEquals("kari@example.org", values.get(0).get("EPOST"));
		assertFalse(values.get(0).containsKey("NOTAT"));
		assertEquals("Hansen; jr", values.get(1).get("ETTERNAVN"));
		assertEquals("Ola \"O\"", values.get(1).get("FORNAVN"));
		// A line with fewer values than the columns asked for gives an empty string for the
		// missing column, not a missing key.
		assertEquals("", values.get(1).get("EPOST"));
	}

	@Test
	void templateChangesAreToldByFieldsNotByColumnChoices() throws Exception {
		ImportTemplate stored = template("<field name=\"FORNAVN\" title=\"Fornavn\" column=\"3\"/>");
		ImportTemplate same = new ImportTemplate(new ByteArrayInputStream(stored.toXml().getBytes(StandardCharsets.UTF_8)));
		// Only the column differs, so this is no change; adding a field is one.
		assertFalse(stored.isChanged(template("<field name=\"FORNAVN\" title=\"Fornavn\" column=\"0\"/>")));
		assertTrue(stored.isChanged(template("<field name=\"FORNAVN\" title=\"Fornavn\"/><field name=\"EPOST\"/>")));
		// toXml keeps the chosen column, so the template read back has column 3.
		assertEquals(3, same.fields.get(0).column);
	}
}
