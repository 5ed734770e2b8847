/*
 * Runs the EgaveBillett station after a real login as a fresh user. A ticket row of a fresh
 * partner's show is scanned twice but listed once, and EgavebillettUseAction then marks it used in
 * ixshow_tickets and empties the list. BeforeAll creates the partner, user and show and logs in
 * once for the class; AfterAll deletes rows in dependency order and disconnects.
 */
package com.dx.ebillett;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.common.GenericAction;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;

import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The eGavebillett station: scanned gift tickets are listed and used together (F7).
 */
class EgaveBillettTest {

	private static final String PREFIX = "egave" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;
	private static long showID;

	@BeforeAll
	static void setUp() throws Exception {
		// The settings go to a temporary file unless a settings file is already set.
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", java.io.File.createTempFile("egave", ".properties").getPath());
		LoadingPage.setSilent(true);
		Setup.initialize();
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eGavebillett", "egave.exe"));
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 3, ?)",
				partnerID, PREFIX + "kasse", BCrypt.hashpw("secret", BCrypt.gensalt()));
		showID = Database.execute("insert into ixshow (p_id, tittel, dato, kl) values (?, 'Gavekort', curdate(), '20:00')", partnerID);
		Connection.getInstance().login(PREFIX + "kasse", "secret");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from ixshow_tickets where p_id = ?", partnerID);
		Database.execute("delete from ixshow_prices where show_id = ?", showID);
		Database.execute("delete from ixshow where frs_id = ?", showID);
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
		Connection.getInstance().disconnect(false);
	}

	/**
	 * Polls every 50 ms up to 200 times (about 10 s) and then asserts once more, so a condition
	 * still false fails the test.
	 */
	private static void await(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void scannedGiftTicketIsMarkedUsed() throws Exception {
		long priceID = Database.execute("insert into ixshow_prices (show_id, text, price) values (?, 'Gavebillett', 300)", showID);
		// The clock makes the ticket number differ between runs.
		String ticketNumber = String.valueOf(100000000L + System.nanoTime() % 800000000L);
		long rowID = Database.execute("insert into ixshow_tickets (ticket_id, p_id, show_id, price_id, antall, price) values (?, ?, ?, ?, 1, 300)",
				ticketNumber, partnerID, showID, priceID);
		// A one-element array lets the lambda hand back the station built on the event thread.
		EgaveBillett[] station = new EgaveBillett[1];
		SwingUtilities.invokeAndWait(() -> station[0] = new EgaveBillett());

		station[0].scan(ticketNumber);
		// The repeated scan of the same number must not add a second entry, so the count settles
		// at 1.
		station[0].scan(ticketNumber);
		await(() -> station[0].tickets() == 1);
		EgavebillettUseAction use = GenericAction.loadAction(EgavebillettUseAction.class);
		// The action turns enabled once the list has a ticket; it is fetched through
		// GenericAction.loadAction.
		await(use::isEnabled);
		// Runs the action on the event thread with a null event.
		SwingUtilities.invokeAndWait(() -> use.actionPerformed(null));

		await(() -> station[0].tickets() == 0);
		// Using the ticket sets used and a use time on its row.
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where id = ? and used = 1 and used_date_time is not null", rowID));
	}
}
