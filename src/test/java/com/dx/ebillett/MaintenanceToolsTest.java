/*
 * Runs three command-line mains through ToolRun, which records their exit code and output, writes
 * input files for them and reads the files they write. Each test inserts rows marked with PREFIX,
 * runs a tool and checks the database or the written file. cleanUp deletes seats before their
 * sections and profile links before their persons.
 */
package com.dx.ebillett;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.Database;
import com.dx.net.EBConnect;
import com.dx.tools.ToolRun;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The one-off maintenance mains: UpdateSoldTickets, ExportSal and FindEpost.
 */
class MaintenanceToolsTest {

	private static final String PREFIX = "maintools" + System.nanoTime() % 100000000 + "-";

	@BeforeAll
	static void connect() {
		EBConnect.initialize();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from ixshow_tickets where deltaker_navn like ?", PREFIX + "%");
		Database.execute("delete from Sete where seksjon_id in (select id from Seksjon where description like ?)", PREFIX + "%");
		Database.execute("delete from Seksjon where description like ?", PREFIX + "%");
		Database.execute("delete from profil_partner where person_id in (select id from person where fornavn like ?)", PREFIX + "%");
		Database.execute("delete from person where fornavn like ?", PREFIX + "%");
	}

	private static long ticket() throws Exception {
		return Database.execute("insert into ixshow_tickets (deltaker_navn) values (?)", PREFIX + "t");
	}

	/**
	 * One fixed-width input line: the id zero-padded to eight digits, twelve spaces, then the
	 * flag; id 42 with flag "1" gives "00000042", twelve spaces and "1".
	 */
	private static String line(long id, String flag) {
		return String.format("%08d%12s%s\n", id, "", flag);
	}

	@Test
	void updateSoldTicketsMarksTheTicketsTheFileFlagsAsUsed() throws Exception {
		long used = ticket(), unused = ticket(), debugged = ticket();
		ToolRun tool = new ToolRun();
		tool.run(UpdateSoldTickets.class, tool.write("sold.txt", line(used, "1") + line(unused, "0")));
		// The output is the assertion message, so a failure shows what the tool printed.
		assertEquals(0, tool.exit, tool.output);
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where id = ? and used", used));
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where id = ? and not used", unused));

		// With the extra "debug" argument the tool prints the update statement, and the row stays
		// not used.
		tool.run(UpdateSoldTickets.class, tool.write("debug.txt", line(debugged, "1")), "debug");
		assertTrue(tool.output.contains("update ixshow_tickets set used = true where id = " + debugged), tool.output);
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where id = ? and not used", debugged));
	}

	@Test
	void exportSalWritesTheSectionsAndSeatsOfHallVersion8() throws Exception {
		// The section is put in hall version 8, the one the test expects the tool to export.
		long section = Database.execute("insert into Seksjon (sal_versjon_id, description, x, y) values (8, ?, 5, 6)", PREFIX + "Balkong");
		long seat = Database.execute("insert into Sete (seksjon_id, x, y, rotation) values (?, 11, 12, 90)", section);
		ToolRun tool = new ToolRun();
		tool.run(ExportSal.class);
		assertEquals(0, tool.exit, tool.output);
		String xml = tool.read("seats.xml");
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"), xml);
		assertTrue(xml.contains("<section x=\"5\" y=\"6\" name=\"" + PREFIX + "Balkong\" id=\"" + section + "\">"), xml);
		// The rotation is written as "90.0", as a floating-point value.
		assertTrue(xml.contains("<seat x=\"11\" y=\"12\" rotation=\"90.0\" id=\"" + seat + "\"/>"), xml);
	}

	@Test
	void findEpostListsPartner168sProfilesWithoutCompanyAddresses() throws Exception {
		long kari = Database.execute("insert into person (partner_id, fornavn, etternavn, epost) values (1, ?, 'Nordmann', ?)", PREFIX + "Kari", PREFIX + "kari@post.example");
		long staff = Database.execute("insert into person (partner_id, fornavn, etternavn, epost) values (1, ?, 'Ansatt', ?)", PREFIX + "Per", PREFIX + "per@company.example");
		Database.execute("insert into profil_partner (person_id, partner_id) values (?, 168), (?, 168)", kari, staff);
		ToolRun tool = new ToolRun();
		tool.run(FindEpost.class);
		assertEquals(0, tool.exit, tool.output);
		// The tool writes its CSV to this fixed path, read back through ToolRun.
		String csv = tool.read("c:\\tmp\\bk-epost.csv");
		// "(?s)" lets "." cross lines; the row must start the file or follow a newline, hold name,
		// address and a last field ending in digits, separated by semicolons. The second person's
		// address must not appear, although both are linked to partner 168.
		assertTrue(csv.matches("(?s)(.*\n)?" + PREFIX + "Kari Nordmann;" + PREFIX + "kari@post\\.example;example-org \\d+\n.*"), csv);
		assertTrue(!csv.contains(PREFIX + "per@"), csv);
	}
}
