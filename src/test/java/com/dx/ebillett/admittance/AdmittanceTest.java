/*
 * Logs in a door user made for this run, then checks three things. Scanning a ticket number marks
 * that ticket row as used and shows the show title in white. A second scan or an unknown number
 * shows a red message. Users added or renamed after the user cache connects reach the cache. setUp
 * inserts the partner, user and show under a per-run prefix before logging in, and cleanUp deletes
 * them again, dependent rows first.
 */
package com.dx.ebillett.admittance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.db.Database;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.User;

import java.awt.Color;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Door admission by the ticket number on the barcode.
 */
class AdmittanceTest {

	/**
	 * Keeps names unique per run: a clock value of 123456789012 gives "adgang56789012-", and
	 * cleanUp finds login log rows by this prefix.
	 */
	private static final String PREFIX = "adgang" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;
	private static long userID;
	private static long showID;

	@BeforeAll
	static void setUp() throws Exception {
		// The settings property is set before Setup.initialize runs, so a run that gave none gets
		// an empty temporary file.
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", java.io.File.createTempFile("adgang", ".properties").getPath());
		LoadingPage.setSilent(true);
		Setup.initialize();
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		userID = Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 3, ?)",
				partnerID, PREFIX + "door", BCrypt.hashpw("secret", BCrypt.gensalt()));
		showID = Database.execute("insert into ixshow (p_id, tittel, dato, kl) values (?, 'Konsert', curdate(), '20:00')", partnerID);
		// Login comes last because the door user it names and its BCrypt-hashed password are
		// inserted just above.
		Connection.getInstance().login(PREFIX + "door", "secret");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Tickets, prices and the show are removed before the user and partner rows they point to.
		Database.execute("delete from ixshow_tickets where p_id = ?", partnerID);
		Database.execute("delete from ixshow_prices where show_id = ?", showID);
		Database.execute("delete from ixshow where frs_id = ?", showID);
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
		Connection.getInstance().disconnect(false);
	}

	private static AdmittanceTicketEntry scan(String value) throws Exception {
		AdmittanceTicketEntry entry = new AdmittanceTicketEntry(new AdmittanceList(), value);
		// Polls while the entry still shows "Verifiserer", at most 200 times 50 ms (about 10
		// seconds), then returns whatever text it holds.
		for (int i = 0; i < 200 && entry.getText().equals("Verifiserer"); i++)
			Thread.sleep(50);
		return entry;
	}

	@Test
	void scannedTicketIsAdmittedOnceAndRefusedTheSecondTime() throws Exception {
		long priceID = Database.execute("insert into ixshow_prices (show_id, text, price) values (?, 'Voksen', 200)", showID);
		// With a non-negative clock value this is a nine-digit number from 100000000 to 899999999,
		// so it never equals the 999999999 of the not-found test.
		String ticketNumber = String.valueOf(100000000L + System.nanoTime() % 800000000L);
		long rowID = Database.execute("insert into ixshow_tickets (ticket_id, p_id, show_id, price_id, antall, price) values (?, ?, ?, ?, 1, 200)",
				ticketNumber, partnerID, showID, priceID);

		AdmittanceTicketEntry first = scan(ticketNumber);
		assertEquals("Konsert", first.getText());
		assertEquals(Color.white, first.getForeground());
		// The row must be marked used by the logged-in door user, with a time set.
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where id = ? and used = 1 and used_by = ? and used_date_time is not null", rowID, userID));

		AdmittanceTicketEntry second = scan(ticketNumber);
		assertEquals(ticketNumber + " er brukt", second.getText());
		assertEquals(Color.red, second.getForeground());
	}

	@Test
	void unknownNumberIsNotFound() throws Exception {
		AdmittanceTicketEntry entry = scan("999999999");
		assertEquals("Fant ikke 999999999", entry.getText());
		assertEquals(Color.red, entry.getForeground());
	}

	@Test
	void usersAddedOrRenamedAfterConnectReachTheUserCache() throws Exception {
		AdmittanceUserCache cache = AdmittanceUserCache.getInstance();
		cache.connect();
		try {
			long added = Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 3, 'x')", partnerID, PREFIX + "ny");
			// The cache is asked only after reload(User.class), so each check covers the change
			// passing from the watcher to the cache.
			DatabaseWatcher.getInstance().reload(User.class);
			assertEquals(PREFIX + "ny", cache.getUser(added));

			Database.execute("update ixusers set username = ? where user_id = ?", PREFIX + "omdopt", added);
			DatabaseWatcher.getInstance().reload(User.class);
			assertEquals(PREFIX + "omdopt", cache.getUser(added));
		} finally {
			// disconnect runs in finally, so a failed assertion does not leave the cache
			// connected.
			cache.disconnect();
		}
	}
}
