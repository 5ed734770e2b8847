/*
 * Runs the person, school and artist tools in separate processes and checks the rows they change.
 * The tools act on fixed partner, show and category ids that appear as literals here, so the test
 * puts its rows under those ids and tells them apart by a per-run prefix on names. cleanUp removes
 * them by that prefix, link tables first. Each test builds its rows, runs the tool once, asserts a
 * zero exit and then queries the result.
 */
package com.dx.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.net.EBConnect;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tools that import and fix persons, schools and artists of fixed partners and shows.
 */
class PersonToolsTest {

	private static final String PREFIX = "persontools" + System.nanoTime() % 100000000 + "-";

	@BeforeAll
	static void connect() {
		EBConnect.initialize();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Link tables are emptied before person because this subquery finds the persons by
		// fornavn.
		String persons = "(select id from person where fornavn like ?)";
		Database.execute("delete from person_funksjon where person_id in " + persons, PREFIX + "%");
		Database.execute("delete from person_prosjekt where person_id in " + persons, PREFIX + "%");
		Database.execute("delete from aktivitet_person where person_id in " + persons, PREFIX + "%");
		Database.execute("delete from artist_person where person_id in " + persons, PREFIX + "%");
		Database.execute("delete from ixshow_tickets where deltaker_navn like ?", PREFIX + "%");
		Database.execute("delete from person where fornavn like ?", PREFIX + "%");
		Database.execute("delete from aktivitet where navn like ?", PREFIX + "%");
		Database.execute("delete from artist where navn like ?", PREFIX + "%");
		Database.execute("delete from ordre where navn like ?", PREFIX + "%");
		Database.execute("delete from funksjon where navn like ?", PREFIX + "%");
		Database.execute("delete from akkrediterings_gruppe where navn like ?", PREFIX + "%");
		Database.execute("delete from leverandor where navn like ?", PREFIX + "%");
	}

	private static long person(long partnerID, String name) throws Exception {
		// New persons start in kategori 0, which is the value the fix test expects an untouched
		// person to keep.
		return Database.execute("insert into person (partner_id, fornavn, etternavn, kategori_id) values (?, ?, 'Hansen', 0)", partnerID, PREFIX + name);
	}

	private static long kategori(long personID) throws Exception {
		// getValue(1) reads the only selected column.
		return ((Number) DataObject.loadSingle(DefaultDataObject.class, "select kategori_id from person where id = ?", personID).getValue(1)).longValue();
	}

	@Test
	void fixPersonMovesTheShowsUncategorisedTicketHoldersTo756() throws Exception {
		long holder = person(5, "holder");
		long other = person(5, "other");
		// Only holder has a ticket on show 4147152; other belongs to the same partner 5 but has no
		// ticket, so only holder is expected to move to 756.
		Database.execute("insert into ixshow_tickets (show_id, person_id, deltaker_navn) values (4147152, ?, ?)", holder, PREFIX + "t");
		ToolRun tool = new ToolRun();
		tool.run(FixPerson.class);
		assertEquals(0, tool.exit, tool.output);
		assertEquals(756, kategori(holder));
		assertEquals(0, kategori(other));
	}

	@Test
	void importStiklestadInsertsVolunteersOnceAndLinksThem() throws Exception {
		// Two orders of partner 1238 with different start dates; the volunteer is expected to be
		// linked to both.
		long newer = Database.execute("insert into ordre (p_id, navn, fra) values (1238, ?, '2014-06-01')", PREFIX + "2014");
		long older = Database.execute("insert into ordre (p_id, navn, fra) values (1238, ?, '2013-06-01')", PREFIX + "2013");
		long function = Database.execute("insert into funksjon (partner_id, navn) values (1238, ?)", PREFIX + "Vakt");
		long category = Database.execute("insert into akkrediterings_gruppe (partner_id, navn) values (1238, ?)", PREFIX + "Frivillig");
		long supplier = Database.execute("insert into leverandor (partner_id, navn) values (1238, ?)", PREFIX + "Laget");
		// The same volunteer appears twice and only the address (%s) differs; the function name is
		// upper case while the funksjon row is not, and the mobile number contains spaces.
		String row = PREFIX + "Kari;Nordmann;%s;;7650;Verdal;74 00 00 00;912 34 567;kari@post.example;x;Leder;" + PREFIX + "Frivillig;"
				+ PREFIX + "Laget;notat;" + PREFIX.toUpperCase() + "VAKT;2\n";
		ToolRun tool = new ToolRun();
		// A header line comes before the two data lines.
		tool.run(ImportStiklestad.class, tool.write("frivillige.csv", "Fornavn;Etternavn\n" + String.format(row, "Gata 1") + String.format(row, "Vegen 2")));
		assertEquals(0, tool.exit, tool.output);
		DefaultDataObject person = DataObject.loadSingle(DefaultDataObject.class, "select * from person where partner_id = 1238 and fornavn = ?", PREFIX + "Kari");
		// Two lines give one person, so the second line must update the first person rather than
		// add another.
		assertEquals(1, Database.count("select count(*) from person where fornavn = ?", PREFIX + "Kari"));
		long id = ((Number) person.getValue("id")).longValue();
		// The later line's address wins, and the mobile number is stored without spaces: 912 34
		// 567 becomes 91234567.
		assertEquals("Vegen 2", person.getValue("adresse1"));
		assertEquals("91234567", person.getValue("mobil"));
		// Category and organisation are found by the names given in the line.
		assertEquals(category, ((Number) person.getValue("kategori_id")).longValue());
		assertEquals(supplier, ((Number) person.getValue("organisasjon_id")).longValue());
		assertEquals(1, Database.count("select count(*) from person_funksjon where person_id = ? and funksjon_id = ?", id, function));
		assertEquals(2, Database.count("select count(*) from person_prosjekt where person_id = ? and prosjekt_id in (?, ?)", id, newer, older));
	}

	@Test
	void insertSkolerAddsEachLineAsASchool() throws Exception {
		ToolRun tool = new ToolRun();
		// The spaces around the first name are expected to be trimmed, because the lookup below
		// uses the bare names.
		tool.run(InsertSkoler.class, tool.write("skoler.txt", "  " + PREFIX + "Skole A  \n" + PREFIX + "Skole B\n"));
		assertEquals(0, tool.exit, tool.output);
		// Both schools are expected under partner 1143 and kategori 829.
		assertEquals(2, Database.count("select count(*) from leverandor where partner_id = 1143 and kategori_id = 829 and navn in (?, ?)", PREFIX + "Skole A", PREFIX + "Skole B"));
	}

	@Test
	void fixArtistAktivitetSetsTheArtistOfThePersonsActivities() throws Exception {
		long person = person(1147, "artist");
		long artist = Database.execute("insert into artist (partner_id, navn) values (1147, ?)", PREFIX + "band");
		long aktivitet = Database.execute("insert into aktivitet (partner_id, navn) values (1147, ?)", PREFIX + "konsert");
		// The person links the activity and the artist, and the tool is expected to copy that
		// artist onto the activity.
		Database.execute("insert into aktivitet_person (aktivitet_id, person_id, tid_fra) values (?, ?, now())", aktivitet, person);
		Database.execute("insert into artist_person (artist_id, person_id) values (?, ?)", artist, person);
		ToolRun tool = new ToolRun();
		tool.run(FixArtistAktivitetLitteraturfestivalen.class);
		assertEquals(0, tool.exit, tool.output);
		assertEquals(artist, ((Number) DataObject.loadSingle(DefaultDataObject.class, "select artist_id from aktivitet where id = ?", aktivitet).getValue(1)).longValue());
	}
}
