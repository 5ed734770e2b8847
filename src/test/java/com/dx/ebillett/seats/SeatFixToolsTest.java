/*
 * Runs three seat maintenance mains end to end against the database. Each test creates seats under
 * row groups whose names start with a run-unique prefix. It adds ticket, reservation, sale or
 * customer rows for a fixed show or partner, runs the main through ToolRun, and checks the exit
 * code, the printed output and the rows left behind. The shared PREFIX marks every inserted row as
 * belonging to this run, so cleanUp can find and remove them once all tests are done.
 */
package com.dx.ebillett.seats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.Database;
import com.dx.net.EBConnect;
import com.dx.tools.ToolRun;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The seat fix-up mains: SanityCheck (show 3434237), FixDuplicates (show 3096097) and DeleteEpost
 * (customers of partner 207).
 */
class SeatFixToolsTest {

	/**
	 * nanoTime modulo 100000000 keeps at most eight digits, so a run gets a prefix such as
	 * "seatfix12345678-" that sets its groups and customer addresses apart from other runs in the
	 * same database.
	 */
	private static final String PREFIX = "seatfix" + System.nanoTime() % 100000000 + "-";

	@BeforeAll
	static void connect() {
		// Runs once, before the first test and ahead of every Database call in this class.
		EBConnect.initialize();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Subquery that picks every seat whose group name carries this run's prefix; the three
		// deletes below of rows that point at a seat all reuse it.
		String seats = "(select Sete.id from Sete join Seatgroup on Sete.group_id = Seatgroup.id where Seatgroup.name like ?)";
		// Tickets, reservations and sales go first, then the seats, then the groups, so every row
		// is removed before the seat or group it refers to.
		Database.execute("delete from ixshow_tickets where sete_id in " + seats, PREFIX + "%");
		Database.execute("delete from reservasjon_detaljer where seat_id in " + seats, PREFIX + "%");
		Database.execute("delete from sete_salg where sete_id in " + seats, PREFIX + "%");
		Database.execute("delete from Sete where group_id in (select id from Seatgroup where name like ?)", PREFIX + "%");
		Database.execute("delete from Seatgroup where name like ?", PREFIX + "%");
		// Removes the customers from the DeleteEpost test, including the partner 208 row the tool
		// must leave alone.
		Database.execute("delete from kunde where epost like ?", PREFIX + "%");
	}

	/**
	 * Each call makes a new group and one seat in it, numbered 1 in section 0, and returns the id
	 * that Database.execute gives back for the insert.
	 */
	private static long seat() throws Exception {
		long group = Database.execute("insert into Seatgroup (name) values (?)", PREFIX + "Rad 1");
		return Database.execute("insert into Sete (seksjon_id, group_id, number) values (0, ?, 1)", group);
	}

	@Test
	void sanityCheckReportsSeatsSoldOrReservedTwice() throws Exception {
		long soldTwice = seat(), reservedTwice = seat(), fine = seat();
		// soldTwice gets two ticket rows for the show and fine only one, so only soldTwice should
		// be reported with a count of 2.
		Database.execute("insert into ixshow_tickets (show_id, sete_id, antall) values (3434237, ?, 1), (3434237, ?, 1), (3434237, ?, 1)", soldTwice, soldTwice, fine);
		Database.execute("insert into reservasjon_detaljer (reservasjon_id, show_id, seat_id) values (0, 3434237, ?), (0, 3434237, ?)", reservedTwice, reservedTwice);
		ToolRun tool = new ToolRun();
		tool.run(SanityCheck.class);
		assertEquals(0, tool.exit, tool.output);
		assertTrue(tool.output.contains(soldTwice + " er dobbeltsolgt: 2"), tool.output);
		assertTrue(tool.output.contains(reservedTwice + " er dobbeltreservert: 2"), tool.output);
		// Checks that no output line starts with the fine seat's id followed by a space, so a seat
		// sold once is not reported.
		assertTrue(!tool.output.contains("\n" + fine + " "), tool.output);
	}

	@Test
	void fixDuplicatesCountsTheRepeatedSoldSeats() throws Exception {
		long twice = seat(), once = seat();
		Database.execute("insert into sete_salg (sete_id, show_id, status) values (?, 3096097, 3), (?, 3096097, 3), (?, 3096097, 3)", twice, twice, once);
		ToolRun tool = new ToolRun();
		tool.run(FixDuplicates.class);
		assertEquals(0, tool.exit, tool.output);
		// Both counts cover all of show 3096097 after the run, so the expected text follows
		// whatever the table holds; with only this test's rows it reads "Keeping 2 seats, removing
		// 1 seats for 3096097".
		int all = Database.count("select count(distinct sete_id) from sete_salg where show_id = 3096097");
		int rows = Database.count("select count(*) from sete_salg where show_id = 3096097");
		assertTrue(tool.output.contains(String.format("Keeping %d seats, removing %d seats for 3096097", all, rows - all)), tool.output);
		// All three inserted rows for the two seats remain, so the run only reports and deletes
		// nothing.
		assertEquals(3, Database.count("select count(*) from sete_salg where sete_id in (?, ?)", twice, once), "nothing is deleted");
	}

	@Test
	void deleteEpostDeletesPartner207sCustomersWithTheListedAddresses() throws Exception {
		// The same address under partner 208 checks that the delete stays within partner 207, and
		// the b address is left out of the file so it must survive.
		Database.execute("insert into kunde (p_id, epost) values (207, ?), (207, ?), (208, ?)", PREFIX + "a@post.example", PREFIX + "b@post.example", PREFIX + "a@post.example");
		ToolRun tool = new ToolRun();
		// ToolRun writes the address file, one address per line, and its result is passed to the
		// main as its argument.
		tool.run(DeleteEpost.class, tool.write("epost.txt", PREFIX + "a@post.example\n"));
		assertEquals(0, tool.exit, tool.output);
		assertEquals(0, Database.count("select count(*) from kunde where p_id = 207 and epost = ?", PREFIX + "a@post.example"));
		assertEquals(1, Database.count("select count(*) from kunde where p_id = 207 and epost = ?", PREFIX + "b@post.example"));
		assertEquals(1, Database.count("select count(*) from kunde where p_id = 208 and epost = ?", PREFIX + "a@post.example"));
	}
}
