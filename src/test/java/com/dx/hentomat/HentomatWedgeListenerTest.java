/*
 * Runs a card swipe at the kiosk end to end against a real database and a printer process
 * listening on a serial-port path. setUp creates a show with two paid tickets tied to one receipt,
 * starts the process, and points the settings and RXTX at its port; cleanUp deletes the rows and
 * stops the process. swipe feeds a card number to HentomatWedgeListener and polls the status label
 * until it leaves its in-progress texts. The tests then compare that final text and read what the
 * process stored.
 */
package com.dx.hentomat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.Settings;
import com.dx.db.Database;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.net.EBConnect;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A swiped card finds its newest paid web receipt and prints its tickets on the ticket printer (the
 * stand-in stubs/bin/ticket-printer, which keeps what it is sent).
 */
class HentomatWedgeListenerTest {

	private static final String WAITING = "<html><body>Venter på kort...</body></html>";
	/**
	 * A six-digit suffix taken from the clock keeps rows, card numbers, ticket ids and the port
	 * name apart between runs. For example, a remainder of 4217 is padded to 004217.
	 */
	private static final String END = String.format("%06d", System.nanoTime() % 1000000);
	private static final String TITLE = "HENTOMATTEST " + END;
	private static File dir;
	private static Process printer;
	private static long showID;
	private static long receiptID;

	@BeforeAll
	static void setUp() throws Exception {
		// Holds the settings file when none is given, the port path and the file of printed
		// output.
		dir = Files.createTempDirectory("hentomat").toFile();
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", new File(dir, "settings.properties").getPath());
		// RXTX reads the ports it may open once, when it is first used. Its lock file is named after
		// the port's file name, so that name is unique (and short: RXTX keeps it in a small buffer).
		String port = new File(dir, "prn" + END).getPath();
		System.setProperty("gnu.io.rxtx.SerialPorts", port);
		// The process gets the port path and the file where it keeps what it receives; the test
		// reads that file afterwards.
		printer = new ProcessBuilder("stubs/bin/ticket-printer", port, new File(dir, "printed.txt").getPath()).start();
		printer.getInputStream().read(); // the stand-in's first line: its port is ready
		Settings.getInstance().setValue("printer-port", port);
		LoadingPage.setSilent(true);
		EBConnect.initialize();

		// insert ignore leaves an existing row with this partner id alone, so repeated runs don't
		// fail on the key.
		Database.execute("insert ignore into ixpartner (partner_id, navn) values (96, 'Nettbutikk')");
		// The generated key returned here links the sale row, the prices, the receipt and the
		// tickets to this show.
		showID = Database.execute("insert into ixshow (p_id, tittel, heading, sal, dato, kl, ferdig_dato, ferdig_kl) "
				+ "values (96, ?, 'Konsert', 'Storsalen', date(now()) + interval 1 day, '19:00', date(now()) + interval 1 day, '21:00')", TITLE);
		Database.execute("insert into ixshow_sale (ixshow_id) values (?)", showID);
		long priceID = Database.execute("insert into ixshow_prices (show_id, partner_id, text, price) values (?, 96, 'Voksen', 250)", showID);
		// The stored card number keeps its first six digits and the run suffix. The swipes below
		// share those first digits and vary only the last six, which decides whether this receipt
		// is found.
		receiptID = Database.execute("insert into ebreceipt (partner_id, t_status, c_no, antall, tittel, dato, fdato) "
				+ "values (96, 23, ?, 2, ?, date(now()), date(now()) + interval 1 day)", "400000..." + END, TITLE);
		// Two tickets with the ids END+1 and END+2, which the test looks for in the printed
		// output.
		for (int i = 1; i <= 2; i++) {
			Database.execute("insert into ixshow_tickets (ticket_id, p_id, show_id, antall, price_id, price, date_time_sold, pay_way, ebreceipt_id) "
					+ "values (?, 96, ?, 1, ?, 250, now(), 'C', ?)", END + i, showID, priceID, receiptID);
		}
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Rows that refer to the show and the receipt are deleted before those rows.
		Database.execute("delete from ixshow_tickets where show_id = ?", showID);
		Database.execute("delete from ebreceipt where id = ?", receiptID);
		Database.execute("delete from ixshow_prices where show_id = ?", showID);
		Database.execute("delete from ixshow_sale where ixshow_id = ?", showID);
		Database.execute("delete from ixshow where frs_id = ?", showID);
		PrinterManager.getInstance().getPrinter().close();
		printer.destroy();
	}

	/** Swipes the card and waits for the kiosk's last status text. */
	private static String swipe(String card) throws Exception {
		JLabel status = new JLabel();
		// The outcome is not read once: the label is polled every 100 ms for up to 30 seconds
		// while it shows an in-progress text. The first other text is returned, and on timeout the
		// last text shown is returned.
		new HentomatWedgeListener(status, new Hentomat()).scan(card);
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			String text = status.getText();
			if (!text.contains("Søker") && !text.contains("Fant 2") && !text.contains("Skriver ut"))
				return text;
			Thread.sleep(100);
		}
		return status.getText();
	}

	@Test
	void cardsTicketsArePrinted() throws Exception {
		// After printing, the kiosk returns to its waiting text.
		assertEquals(WAITING, swipe("4000001234" + END));
		String printed = new String(Files.readAllBytes(new File(dir, "printed.txt").toPath()), StandardCharsets.ISO_8859_1);
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one is how
		// often the title occurs. Two tickets give three pieces, so the count is 2.
		assertEquals(2, printed.split(TITLE, -1).length - 1, printed);
		assertTrue(printed.contains(END + "1") && printed.contains(END + "2"), printed);
	}

	@Test
	void cardWithoutReceiptIsAnswered() throws Exception {
		// Swipes a suffix other than END, so no receipt matches.
		assertEquals("Fant ingen billetter på kortet.", swipe("4000001234" + (END.equals("000000") ? "111111" : "000000")));
	}
}
