/*
 * Runs the UpdatePersonKategori tool through ToolRun and checks which people it changes. Among
 * people holding tickets to show 4890795, only those with kategori_id 0 must end up with 643. A
 * holder who already has a category, and an uncategorised person without a ticket, must keep their
 * values.
 */
package com.dx.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dx.db.Database;
import com.dx.net.EBConnect;
import com.dx.tools.ToolRun;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UpdatePersonKategoriTest {

	/**
	 * A run-unique prefix on names lets cleanUp find this run's tickets and people with a like
	 * pattern.
	 */
	private static final String PREFIX = "katetest" + System.nanoTime() % 100000000 + "-";

	@BeforeAll
	static void connect() {
		EBConnect.initialize();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from ixshow_tickets where deltaker_navn like ?", PREFIX + "%");
		Database.execute("delete from person where fornavn like ?", PREFIX + "%");
	}

	@Test
	void movesTheShowsUncategorisedTicketHoldersTo643() throws Exception {
		long holder = Database.execute("insert into person (partner_id, fornavn, kategori_id) values (1, ?, 0)", PREFIX + "a");
		long categorised = Database.execute("insert into person (partner_id, fornavn, kategori_id) values (1, ?, 5)", PREFIX + "b");
		long other = Database.execute("insert into person (partner_id, fornavn, kategori_id) values (1, ?, 0)", PREFIX + "c");
		// Two tickets to the same show, one for each of the first two people. The third person has
		// none and must stay at 0.
		Database.execute("insert into ixshow_tickets (show_id, person_id, deltaker_navn) values (4890795, ?, ?), (4890795, ?, ?)", holder, PREFIX + "t", categorised, PREFIX + "t");
		ToolRun tool = new ToolRun();
		tool.run(UpdatePersonKategori.class);
		// A nonzero exit fails with the tool's captured output as the message.
		assertEquals(0, tool.exit, tool.output);
		assertEquals(1, Database.count("select count(*) from person where id = ? and kategori_id = 643", holder));
		assertEquals(1, Database.count("select count(*) from person where id = ? and kategori_id = 5", categorised));
		assertEquals(1, Database.count("select count(*) from person where id = ? and kategori_id = 0", other));
	}
}
