/*
 * Starts the test web server and an external report server process on a free port, and points
 * web_host at that process. It then seeds a partner, a cashier user and one show under a prefix
 * unique to the run, and logs the cashier in. Each test saves one HTML report for that show into a
 * temporary file and checks what the report server returned. All state is static: setUp builds it
 * once and cleanUp deletes the rows and stops the process.
 */
package com.dx.ebillett.reports;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.web.TestServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rapporter > Billett ID - BID, an HTML report: it logs in to the web report server of the setting
 * web_host (here the stand-in stubs/bin/report-server) and fetches the show's page from it.
 */
class BillettIDRapportTest {

	/**
	 * The prefix is unique to the run: nanoTime mod 100000000 leaves at most eight digits, so rows
	 * from separate runs do not collide, and cleanUp can find this run's login log rows with a
	 * LIKE on the prefix.
	 */
	private static final String PREFIX = "billettid" + System.nanoTime() % 100000000 + "-";
	private static Process reportServer;
	private static long partnerID;
	private static long showID;
	/** The partner's password, with characters that have a meaning in a query string. */
	private static final String PASSWORD = "a+b&c d";

	@BeforeAll
	static void setUp() throws Exception {
		TestServer.start();
		int port;
		// Port 0 makes the system pick a free port. The socket closes again before the child
		// process starts, so that process can bind the same port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		reportServer = new ProcessBuilder("stubs/bin/report-server", String.valueOf(port)).start();
		reportServer.getInputStream().read(); // the stand-in's first line: it listens
		// From here on the report code reaches the child process on the loopback address and the
		// chosen port.
		Settings.getInstance().setValue("web_host", "127.0.0.1:" + port);
		LoadingPage.setSilent(true);
		Setup.initialize();
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		// The partner's password is stored as given, because the mail-address report is expected
		// to hand it on in full.
		partnerID = Database.execute("insert into ixpartner (navn, passord) values (?, ?)", PREFIX + "partner", PASSWORD);
		Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 3, ?)",
				partnerID, PREFIX + "kasse", BCrypt.hashpw("secret", BCrypt.gensalt()));
		showID = Database.execute("insert into ixshow (p_id, tittel, dato, kl) values (?, ?, curdate(), '20:00')", partnerID, PREFIX + "konsert");
		// The login uses the plain secret. The stored column holds only the BCrypt hash made from
		// it above.
		Connection.getInstance().login(PREFIX + "kasse", "secret");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Rows go in reverse order of creation: the show and the login log rows, then the users,
		// then the partner their p_id refers to.
		Database.execute("delete from ixshow where frs_id = ?", showID);
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
		Connection.getInstance().disconnect(false);
		reportServer.destroy();
	}

	@Test
	void logsInToTheReportServerAndSavesTheShowsPage() throws Exception {
		// The report server must accept the login and hand out a session id before a report is
		// saved.
		HttpLoginHandler.getInstance().tryLogin();
		assertNotNull(HttpLoginHandler.getInstance().getSessionID());

		String page = savedPage(new BillettIDRapportBID());
		// The saved page must name the report's script path and hold the show id in a frs_id table
		// cell.
		assertTrue(page.contains("/ebillett/billettid_bid.php") && page.contains("<td>frs_id</td><td>" + showID + "</td>"), page);
	}

	@Test
	void theEmailAddressReportGetsThePartnersPasswordWhole() throws Exception {
		String page = savedPage(new EbrappMailAddr());
		// Worked example: the password a+b&c d comes back as a+b&amp;c d. The plus, the ampersand
		// and the space all arrived intact, and only the ampersand was HTML-escaped on the page.
		assertTrue(page.contains("<td>pwd</td><td>a+b&amp;c d</td>") && page.contains("<td>fid</td><td>" + showID + "</td>"), page);
	}

	/** The page the report saves for the class's show, as read from the report server. */
	private static String savedPage(Report report) throws Exception {
		// This is a left join because setUp creates no ixshow_sale row for this show; an inner
		// join would find no row at all.
		Show show = DataObject.loadSingle(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.frs_id = ?", showID);
		File file = File.createTempFile("rapport", ".html");
		file.deleteOnExit();
		// save returns false when it fails, so the file is read only after a true result.
		assertTrue(report.save(file, show));
		return Files.readString(file.toPath());
	}
}
