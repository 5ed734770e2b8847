/*
 * Checks the RemoteReservations calls made through the test server: finding reservations past
 * their pick-up deadline, then clearing them with their seats. start seeds a partner and a show
 * five days ahead, whose sale row counts 2 reserved tickets. The test adds two reserved seats
 * whose deadlines lie two days past and two days ahead. After the clear, only the expired one must
 * be marked cleared, have its seat freed and logged, and be subtracted from the count. cleanUp
 * deletes logs, seats, seat sales, details and reservations before the sale row, the show and the
 * partner.
 */
package com.dx.ebillett.seats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.web.TestServer;
import com.dx.net.RemoteHttpProxy;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RemoteReservations through the server: reservations past their pick-up deadline. */
class RemoteReservationsTest {
	private static long partnerID;
	private static long showID;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		partnerID = Database.execute("insert into ixpartner (navn) values ('Reservasjon-test')");
		showID = Database.execute("insert into ixshow (p_id, tittel, dato, kl, ferdig_kl) values (?, 'Revy', date_add(curdate(), interval 5 day), '19:00', '21:00')", partnerID);
		// reservert_antall starts at 2, one for each seat that reservedSeat adds, so clearing the
		// expired seat must leave 1.
		Database.execute("insert into ixshow_sale (ixshow_id, totalt_antall_for_salg, reservert_antall) values (?, 100, 2)", showID);
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from sete_log where show_id = ?", showID);
		// Seats are found through sete_salg, so Sete is deleted before sete_salg.
		Database.execute("delete from Sete where id in (select sete_id from sete_salg where show_id = ?)", showID);
		Database.execute("delete from sete_salg where show_id = ?", showID);
		Database.execute("delete from reservasjon_detaljer where show_id = ?", showID);
		Database.execute("delete from reservasjon where p_id = ?", partnerID);
		Database.execute("delete from ixshow_sale where ixshow_id = ?", showID);
		Database.execute("delete from ixshow where frs_id = ?", showID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@Test
	void expiredReservationsAreFoundAndClearedWithTheirSeats() throws Exception {
		// Each call inserts a new Sete row, so the two seats have distinct ids even though both
		// are number 1.
		long expiredSeat = reservedSeat("date_sub(now(), interval 2 day)");
		long validSeat = reservedSeat("date_add(now(), interval 2 day)");
		Partner partner = DataObject.loadSingle(Partner.class, "select * from ixpartner where partner_id = ?", partnerID);
		// The proxy sends each call to the server started in start(), so the results depend on
		// that server's handling and the shared database.
		RemoteReservations reservations = RemoteHttpProxy.getInstance(RemoteReservations.class);

		assertTrue(reservations.hasExpiredReservations(partner));
		reservations.clearExpiredReservations(partner);

		// After the clear, a second check finds nothing, so the clear also changes what
		// hasExpiredReservations queries.
		assertFalse(reservations.hasExpiredReservations(partner));
		// The expired seat must have its detail marked cleared, its seat sale back to status 0,
		// and a sete_log row with status 0.
		assertEquals(1, Database.count("select count(*) from reservasjon_detaljer where seat_id = ? and cleared", expiredSeat));
		assertEquals(1, Database.count("select count(*) from sete_salg where sete_id = ? and status = 0", expiredSeat));
		assertEquals(1, Database.count("select count(*) from sete_log where sete_id = ? and status = 0", expiredSeat));
		// The seat whose deadline is still ahead keeps its detail uncleared and its sale at status
		// 1.
		assertEquals(0, Database.count("select count(*) from reservasjon_detaljer where seat_id = ? and cleared", validSeat));
		assertEquals(1, Database.count("select count(*) from sete_salg where sete_id = ? and status = 1", validSeat));
		// Database.count is used here to read a single value, the remaining reserved count.
		assertEquals(1, Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", showID));
	}

	/** A seat reserved for the show (sete_salg status 1) on a reservation with this deadline. */
	private static long reservedSeat(String deadline) throws Exception {
		long seat = Database.execute("insert into Sete (seksjon_id, number) values (0, 1)");
		Database.execute("insert into sete_salg (sete_id, show_id, status) values (?, ?, 1)", seat, showID);
		// The deadline is spliced into the SQL as an expression rather than bound. Callers pass
		// only fixed date_add/date_sub texts.
		long reservation = Database.execute("insert into reservasjon (p_id, hentefrist) values (?, " + deadline + ")", partnerID);
		Database.execute("insert into reservasjon_detaljer (reservasjon_id, show_id, seat_id) values (?, ?, ?)", reservation, showID, seat);
		return seat;
	}
}
