/*
 * Runs the InsertLanguages tool on a semicolon-separated file and checks the tekst rows it leaves
 * for partner 0. Each line holds an id, a text for no and a text for en. PREFIX, taken from the
 * clock, keeps the ids of one run apart from those of other runs, and cleanup deletes by that
 * prefix.
 */
package com.dx.ebillett.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dx.db.Database;
import com.dx.net.EBConnect;
import com.dx.tools.ToolRun;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InsertLanguagesTest {

	/**
	 * The nanosecond clock modulo 100000000 gives at most eight digits, so ids look like
	 * langtest12345678-1.
	 */
	private static final String PREFIX = "langtest" + System.nanoTime() % 100000000 + "-";

	@BeforeAll
	static void connect() {
		EBConnect.initialize();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from tekst where tekst_id like ?", PREFIX + "%");
	}

	private static int count(String id, String lang, String text) throws Exception {
		return Database.count("select count(*) from tekst where partner_id = 0 and tekst_id = ? and sprak = ? and tekst = ?", id, lang, text);
	}

	@Test
	void insertsNewTextsUpdatesExistingOnesAndSkipsEmptyOnes() throws Exception {
		// An existing en row for the second id must be replaced by the run, not duplicated.
		Database.execute("insert into tekst (tekst_id, partner_id, sprak, tekst) values (?, 0, 'en', 'Old')", PREFIX + "2");
		ToolRun tool = new ToolRun();
		// The third line has an empty en column, which must produce no en row.
		tool.run(InsertLanguages.class, tool.write("languages.csv", PREFIX + "1;Hei;Hello\n" + PREFIX + "2;Ja;Yes\n" + PREFIX + "3;Nei;\n"));
		// The tool's output becomes the failure message when the exit code is not 0.
		assertEquals(0, tool.exit, tool.output);
		assertEquals(1, count(PREFIX + "1", "no", "Hei"));
		assertEquals(1, count(PREFIX + "1", "en", "Hello"));
		assertEquals(1, count(PREFIX + "2", "en", "Yes"));
		assertEquals(0, count(PREFIX + "2", "en", "Old"));
		assertEquals(1, count(PREFIX + "3", "no", "Nei"));
		assertEquals(0, Database.count("select count(*) from tekst where tekst_id = ? and sprak = 'en'", PREFIX + "3"));
	}
}
