/*
 * Starts the test server and builds a partner with a hall, version and section. It then calls
 * BackendRemoteInterface through RemoteHttpProxy and checks the rows the server writes. One test
 * copies a show and checks prices, seat statuses and the logo file. One refreshes a show's seat
 * rows. One sends an argument whose class the servlet's request filter rejects and checks that
 * nothing is copied. show() and seat() add fixture rows per test, and cleanUp removes everything
 * under the partner, dependent rows first.
 */
package com.dx.ebillett.backend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.ebillett.web.TestServer;
import com.dx.net.RemoteHttpProxy;

import java.awt.Point;
import java.io.InvalidClassException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** BackendRemoteInterface through the server: seat rows of shows and copies of shows. */
class BackendRemoteInterfaceTest {
	private static long partnerID;
	private static long versionID;
	private static long sectionID;

	@BeforeAll
	static void start() throws Exception {
		// The server is started before the fixture rows are inserted and before any
		// RemoteHttpProxy call.
		TestServer.start();
		partnerID = Database.execute("insert into ixpartner (navn) values ('Backend-test')");
		long salID = Database.execute("insert into Sal (p_id, navn) values (?, 'Storsal')", partnerID);
		versionID = Database.execute("insert into salversjon (sal_id, description) values (?, 'Standard')", salID);
		sectionID = Database.execute("insert into Seksjon (sal_versjon_id, description) values (?, 'Parkett')", versionID);
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Subquery text listing every show of the test partner. It is pasted into the deletes
		// below, so seat, price and sale rows of shows the server created by copying are removed
		// too.
		String shows = "(select frs_id from ixshow where p_id = " + partnerID + ")";
		Database.execute("delete from sete_salg where show_id in " + shows);
		Database.execute("delete from ixshow_prices where show_id in " + shows);
		Database.execute("delete from ixshow_sale where ixshow_id in " + shows);
		Database.execute("delete from ixshow where p_id = ?", partnerID);
		// Seats go before their section, the section before its version, and the version before
		// the hall and partner.
		Database.execute("delete from Sete where seksjon_id = ?", sectionID);
		Database.execute("delete from Seksjon where id = ?", sectionID);
		Database.execute("delete from salversjon where id = ?", versionID);
		Database.execute("delete from Sal where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@Test
	void aCopyLeavesOutDeletedPricesFreesSoldSeatsAndTakesTheLogo() throws Exception {
		Show show = show();
		Database.execute("insert into ixshow_prices (show_id, text, price, partner_id) values (?, 'Voksen', 250, ?)", show.getShowID(), partnerID);
		Database.execute("insert into ixshow_prices (show_id, text, price, partner_id, deleted) values (?, 'Gammel', 100, ?, 1)", show.getShowID(), partnerID);
		// One seat row with status 3 and one with 666: the copy must reset the first to 0 and keep
		// the second unchanged.
		long sold = seat(show, 3);
		long removed = seat(show, 666);
		byte[] logo = { 7, 7, 7 };
		RemoteHttpProxy.getInstance(RemoteCustomerFiles.class).writeFile(partnerID, "/images/showlogo" + show.getShowID() + ".jpg", logo);
		Date date = Util.add(Util.ensureDate(new Date()), Calendar.DAY_OF_MONTH, 30);

		RemoteHttpProxy.getInstance(BackendRemoteInterface.class).copyShow(show, Arrays.asList(new CopyShowEntry(date, Util.getTime("20:00:00"))));

		// The copy is taken to be the partner's show with the largest id, the one copyShow just
		// created.
		long copy = Database.count("select max(frs_id) from ixshow where p_id = ?", partnerID);
		assertEquals(1, Database.count("select count(*) from ixshow_prices where show_id = ? and text = 'Voksen' and price = 250", copy));
		// Only one price row is expected, because the row with deleted = 1 must not be copied.
		assertEquals(1, Database.count("select count(*) from ixshow_prices where show_id = ?", copy), "deleted prices are left out");
		assertEquals(1, Database.count("select count(*) from sete_salg where show_id = ? and sete_id = ? and status = 0", copy, sold));
		assertEquals(1, Database.count("select count(*) from sete_salg where show_id = ? and sete_id = ? and status = 666", copy, removed));
		// The logo is read back from a path built from the copy's id, so it must have been written
		// under the new show.
		assertArrayEquals(logo, RemoteHttpProxy.getInstance(RemoteCustomerFiles.class).readFile(partnerID, "/images/showlogo" + copy + ".jpg"));
	}

	@Test
	void refreshAddsFreeRowsOnlyForSeatsWithoutOne() throws Exception {
		Show show = show();
		long sold = seat(show, 3);
		// A seat with no sete_salg row for the show. refresh must give it a row with status 0
		// while the existing status-3 row stays.
		long fresh = Database.execute("insert into Sete (seksjon_id, number) values (?, 2)", sectionID);
		// The query fixes the seats column at 1 instead of counting.
		SalVersjon version = DataObject.loadSingle(SalVersjon.class, "select salversjon.*, 1 as seats from salversjon where id = ?", versionID);

		RemoteHttpProxy.getInstance(BackendRemoteInterface.class).refresh(show, version);

		assertEquals(1, Database.count("select count(*) from sete_salg where show_id = ? and sete_id = ? and status = 3", show.getShowID(), sold));
		assertEquals(1, Database.count("select count(*) from sete_salg where show_id = ? and sete_id = ? and status = 0", show.getShowID(), fresh));
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void aRequestHoldingAClassNoRemoteInterfacePassesIsRefusedBeforeTheMethodRuns() throws Exception {
		Show show = show();
		// The partner's show count before the call, compared after it to prove the copy never ran.
		int shows = Database.count("select count(*) from ixshow where p_id = ?", partnerID);
		Date date = Util.add(Util.ensureDate(new Date()), Calendar.DAY_OF_MONTH, 31);
		// A java.awt.Point after the one copy, where the list should hold only CopyShowEntry.
		List entries = Arrays.asList(new CopyShowEntry(date, Util.getTime("20:00:00")), new Point(1, 2));

		// RemoteObjectServlet's filter admits only java.lang, java.util, java.math, java.sql,
		// java.time, java.text, ZoneInfo and com.dx classes. Reading the argument list therefore
		// fails on java.awt.Point with InvalidClassException before getMethod or invoke is
		// reached.
		assertThrows(InvalidClassException.class, () -> RemoteHttpProxy.getInstance(BackendRemoteInterface.class).copyShow(show, entries));
		assertEquals(shows, Database.count("select count(*) from ixshow where p_id = ?", partnerID), "no copy is made");
	}

	private static Show show() throws Exception {
		// Each show uses the test hall version with 2 seats. A sale row with 100 for sale and 1
		// sold is added so the left join fills those Show fields.
		long id = Database.execute("insert into ixshow (p_id, tittel, dato, kl, ferdig_kl, salversjon_id, seats) values (?, 'Jubileum', curdate(), '19:00', '21:00', ?, 2)", partnerID, versionID);
		Database.execute("insert into ixshow_sale (ixshow_id, totalt_antall_for_salg, solgt_antall) values (?, 100, 1)", id);
		return DataObject.loadSingle(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.frs_id = ?", id);
	}

	/** A seat of the hall with this status (sete_salg) for the show. */
	private static long seat(Show show, int status) throws Exception {
		// Every call adds a new seat numbered 1 in the single test section, so seats are told
		// apart by id, not by number.
		long seat = Database.execute("insert into Sete (seksjon_id, number) values (?, 1)", sectionID);
		Database.execute("insert into sete_salg (sete_id, show_id, status) values (?, ?, ?)", seat, show.getShowID(), status);
		return seat;
	}
}
