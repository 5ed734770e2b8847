/*
 * Checks that the Kontantoppgjør report URL returns a PDF holding only the signed-in user's
 * payments and tickets for the chosen day. setUp seeds two users of one partner: the seller, who
 * logs in, and a second user. Each user gets a ticket row and a payment worth 300 for a show
 * today. The test sets the report's date to today, fetches the URL, extracts the PDF text and
 * looks for the seller's lines and the absence of the other user's payment. cleanUp deletes
 * payments before transactions, tickets and prices before the show, and users before the partner.
 */
package com.dx.ebillett.reports;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.common.IOUtil;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.web.TestServer;
import com.dx.gui.DateField;

import java.net.URL;
import java.util.Date;

import javax.swing.JComponent;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rapporter > Kontantoppgjør: the report's URL on the server's /reports answers a PDF of the day's
 * payments and tickets of the signed-in user, who is chosen at the start.
 */
class KontantOppgjorReportTest {

	/**
	 * A run-unique prefix of up to eight digits from nanoTime; the login log is deleted by
	 * matching it.
	 */
	private static final String PREFIX = "kontant" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;
	private static long showID;

	@BeforeAll
	static void setUp() throws Exception {
		TestServer.start();
		LoadingPage.setSilent(true);
		Setup.initialize();
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		long seller = Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 3, ?)",
				partnerID, PREFIX + "kasse", BCrypt.hashpw("secret", BCrypt.gensalt()));
		// The second user never logs in; it exists only to own a ticket and a payment that the
		// report must leave out.
		long other = Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 3, 'x')", partnerID, PREFIX + "annen");
		showID = Database.execute("insert into ixshow (p_id, tittel, dato, kl) values (?, ?, curdate(), '20:00')", partnerID, PREFIX + "konsert");
		long priceID = Database.execute("insert into ixshow_prices (show_id, text, price) values (?, 'Voksen', 300)", showID);
		// Two ticket rows for one price: the seller's is 1 ticket at 300, and the other user's is
		// 2 tickets at 150, also totalling 300. Equal totals mean only the count and the payment
		// type tell the users apart in the PDF.
		Database.execute("insert into ixshow_tickets (p_id, show_id, price_id, antall, price, total_amount, user_id, date_time_sold) values (?, ?, ?, 1, 300, 300, ?, now()), (?, ?, ?, 2, 150, 300, ?, now())",
				partnerID, showID, priceID, seller, partnerID, showID, priceID, other);
		// Each transaction gets one payment row, and the payment type differs between the two
		// users; the assertions expect only the seller's to appear.
		long cash = Database.execute("insert into eb_transaksjoner (tidspunkt, user_id, p_id, totalt) values (now(), ?, ?, 300)", seller, partnerID);
		Database.execute("insert into eb_betaling (trans_id, betaling_type, belop) values (?, 1, 300)", cash);
		long card = Database.execute("insert into eb_transaksjoner (tidspunkt, user_id, p_id, totalt) values (now(), ?, ?, 300)", other, partnerID);
		Database.execute("insert into eb_betaling (trans_id, betaling_type, belop) values (?, 2, 300)", card);
		Connection.getInstance().login(PREFIX + "kasse", "secret");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Payments are found through their transactions, so they must go before eb_transaksjoner
		// is emptied.
		Database.execute("delete from eb_betaling where trans_id in (select id from eb_transaksjoner where p_id = ?)", partnerID);
		Database.execute("delete from eb_transaksjoner where p_id = ?", partnerID);
		Database.execute("delete from ixshow_tickets where p_id = ?", partnerID);
		Database.execute("delete from ixshow_prices where show_id = ?", showID);
		Database.execute("delete from ixshow where frs_id = ?", showID);
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
		Connection.getInstance().disconnect(false);
	}

	@Test
	void theUrlAnswersAPdfOfTheSignedInUsersPaymentsAndTickets() throws Exception {
		KontantOppgjorReport report = new KontantOppgjorReport();
		report.init(null);
		// The second search component is the user chooser. It is polled for up to 200 × 50 ms = 10
		// s until it becomes enabled, which shows it has loaded. If it never enables, the test
		// still goes on.
		JComponent users = report.getSearchComponents().get(1);
		for (int i = 0; i < 200 && !users.isEnabled(); i++)
			Thread.sleep(50);
		((DateField) report.getSearchComponents().get(0)).setDate(new Date());

		String text;
		// The whole HTTP response is read into memory and parsed as a PDF, then closed by
		// try-with-resources.
		try (PDDocument pdf = Loader.loadPDF(IOUtil.readFully(IOUtil.openConnection(new URL(report.getUrl())).getInputStream()))) {
			text = new PDFTextStripper().getText(pdf);
		}
		// String.format uses the JVM's default locale, so the expected amount has the same decimal
		// separator as %.2f gives on that machine, e.g. "300.00" or "300,00".
		assertTrue(text.contains(String.format("Kontant 1 %.2f", 300.0)), text);
		assertTrue(text.contains(PREFIX + "konsert"), text);
		// One "Voksen" ticket at 300 is the seller's row. The other user's row has a count of 2.
		assertTrue(text.contains("Voksen 1 " + String.format("%.2f", 300.0)), text);
		assertFalse(text.contains("Kort"), "the other user's card payment is left out: " + text);
	}
}
