/*
 * Checks that the export to the handheld scanner writes a file named ebillett.tck. The file holds
 * one line per sold ticket of a coming show, giving the ticket number and its used flag. setUp
 * logs in a user of a new partner. The test creates a coming and a past show with five ticket
 * rows, runs ScannerExport, waits on a latch that the listener's finished callback releases, and
 * compares the file's lines as a set. cleanUp deletes the file and the seeded rows.
 */
package com.dx.ebillett.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Export to the handheld scanner: the partner's sold tickets of coming shows, with their used flag;
 * annulled tickets and past shows are left out.
 */
class ScannerExportTest {

	/**
	 * A run-unique prefix of up to eight digits from nanoTime; the login log is deleted by
	 * matching it.
	 */
	private static final String PREFIX = "scan" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;

	@BeforeAll
	static void setUp() throws Exception {
		// When no dx.settings property is given, it is pointed at a new empty temporary file, so
		// the run does not read an existing settings file.
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", File.createTempFile("scan", ".properties").getPath());
		LoadingPage.setSilent(true);
		Setup.initialize();
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 3, ?)",
				partnerID, PREFIX + "kasse", BCrypt.hashpw("secret", BCrypt.gensalt()));
		Connection.getInstance().login(PREFIX + "kasse", "secret");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// ScannerExport writes ebillett.tck in the working directory, so the file is removed
		// there.
		new File("ebillett.tck").delete();
		Database.execute("delete from ixshow_tickets where p_id = ?", partnerID);
		Database.execute("delete from ixshow where p_id = ?", partnerID);
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
		Connection.getInstance().disconnect(false);
	}

	/**
	 * Inserts a raw ticket row: the ticket number is stored as its decimal string, and status may
	 * be null.
	 */
	private static void ticket(long showID, long number, int antall, String status, int used) throws Exception {
		Database.execute("insert into ixshow_tickets (ticket_id, p_id, show_id, antall, status, used) values (?, ?, ?, ?, ?, ?)",
				String.valueOf(number), partnerID, showID, antall, status, used);
	}

	@Test
	void soldTicketsOfComingShowsAreExported() throws Exception {
		// The coming show runs from today to seven days ahead. The past show ended yesterday, so
		// all its tickets fall outside the export.
		long coming = Database.execute("insert into ixshow (p_id, tittel, dato, ferdig_dato) values (?, ?, curdate(), curdate() + interval 7 day)", partnerID, PREFIX + "kommer");
		long past = Database.execute("insert into ixshow (p_id, tittel, dato, ferdig_dato) values (?, ?, curdate() - interval 2 day, curdate() - interval 1 day)", partnerID, PREFIX + "forbi");
		// n ranges from 100000000 to 899999999, always nine digits, and n + 3 stays nine digits.
		// This keeps the expected line width fixed and makes a clash with other runs' ticket
		// numbers unlikely.
		long n = 100000000L + System.nanoTime() % 800000000L;
		ticket(coming, n, 1, null, 0);
		ticket(coming, n + 1, 1, null, 1);
		// Ticket n+2 gets a row with status "A" and a second row with antall -1. The expected set
		// holds neither, so both rows must be filtered out.
		ticket(coming, n + 2, 1, "A", 0);
		ticket(coming, n + 2, -1, null, 0);
		ticket(past, n + 3, 1, null, 0);

		// The export reports completion through the listener, so the test blocks on this latch.
		CountDownLatch done = new CountDownLatch(1);
		new ScannerExport(new ScannerListener() {
			public void status(String status) {
			}

			public void message(String message, int type) {
			}

			public void finished(String message) {
				done.countDown();
			}
		}).openConnection();
		// await returns false after 20 s without a finished call, which fails the test.
		assertTrue(done.await(20, TimeUnit.SECONDS));

		List<String> lines = Files.readAllLines(new File("ebillett.tck").toPath());
		// Lines hold the ticket number and then the used flag, right-aligned; for n = 123456789
		// the first expected line is "123456789           0". A set is compared because line order
		// is not fixed.
		assertEquals(Set.of(n + "           0", (n + 1) + "           1"), new HashSet<>(lines));
	}
}
