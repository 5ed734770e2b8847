/*
 * Checks through the remote proxy on the test server that creating several tickets in one call
 * keeps all of them or none. Setup starts the shared TestServer and inserts a partner, a show with
 * a sale row of 100 and one price of 150, then loads the Show and Category the tickets are built
 * from. The partner id and show stay in static fields so cleanup can find every row again.
 */
package com.dx.ebillett.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.RemoteTicketValues;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.printer.Printable;
import com.dx.ebillett.web.TestServer;
import com.dx.net.RemoteHttpProxy;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RemoteTransactionManager through the server: tickets are created all together or not at all. */
class RemoteTransactionManagerTest {
	private static long partnerID;
	private static Show show;
	private static Category category;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		partnerID = Database.execute("insert into ixpartner (navn) values ('Billett-test')");
		long showID = Database.execute("insert into ixshow (p_id, tittel, dato, kl, ferdig_kl) values (?, 'Konsert', curdate(), '19:00', '21:00')", partnerID);
		Database.execute("insert into ixshow_sale (ixshow_id, totalt_antall_for_salg) values (?, 100)", showID);
		long priceID = Database.execute("insert into ixshow_prices (show_id, text, price, partner_id) values (?, 'Student', 150, ?)", showID, partnerID);
		// The left join puts the ixshow_sale columns on the same row, so the loaded Show also
		// carries the sale count.
		show = DataObject.loadSingle(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.frs_id = ?", showID);
		category = DataObject.loadSingle(Category.class, "select * from ixshow_prices where price_id = ?", priceID);
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Deletion runs from tickets up to the partner, the reverse order of the inserts in start.
		Database.execute("delete from ixshow_tickets where p_id = ?", partnerID);
		Database.execute("delete from ixshow_prices where partner_id = ?", partnerID);
		Database.execute("delete from ixshow_sale where ixshow_id = ?", show.getShowID());
		Database.execute("delete from ixshow where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@Test
	void allTicketsAreCreatedOrNone() throws Exception {
		RemoteTransactionManager manager = RemoteHttpProxy.getInstance(RemoteTransactionManager.class);
		// The same value object is passed twice, so one call must make two separate ticket rows
		// from identical input.
		RemoteTicketValues ticket = new RemoteTicketValues(show, category, 7, null, partnerID, 1);

		List<Printable> tickets = manager.createTickets(Arrays.asList(ticket, ticket));
		assertEquals(2, tickets.size());
		for (Printable printed : tickets) {
			// Integer division by 100 drops the last two digits, so a printed number such as 12345
			// must belong to the row with id 123.
			assertEquals(1, Database.count("select count(*) from ixshow_tickets where ticket_id = ? and show_id = ? and price = 150 and user_id = 7 and ticket_id div 100 = id",
					printed.getBillettID(), show.getShowID()), "the printed number is the row id followed by two digits");
		}

		// The second ticket has no category, so the call fails with DatabaseException; the count
		// of 2 below shows that the valid first ticket of this call was not kept either.
		assertThrows(DatabaseException.class, () -> manager.createTickets(Arrays.asList(ticket, new RemoteTicketValues(show, null, 7, null, partnerID, 1))));
		assertEquals(2, Database.count("select count(*) from ixshow_tickets where show_id = ?", show.getShowID()));
	}
}
