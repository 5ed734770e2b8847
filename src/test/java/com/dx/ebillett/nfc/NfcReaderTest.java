/*
 * Drives NfcReader end to end. setUp points the reader at a temp directory, starts an external
 * printer process on a named serial port and waits for its first byte, stores that port in
 * Settings, and makes a partner, a level-3 user and a show for today. The first test logs in with
 * the reader registered, writes two ticket ids to a file in that directory, polls until both
 * tickets have times_printed 1, and then checks the printed output for the show's title in upper
 * case. The second test shows PrintErrorHandler's window on its own thread and closes it. cleanUp
 * deletes the rows, closes the printer, disconnects and ends the process.
 */
package com.dx.ebillett.nfc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.common.Settings;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.printer.GlidingWindowPrint;
import com.dx.ebillett.printer.PrintErrorHandler;
import com.dx.ebillett.printer.PrinterManager;

import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A card held to the NFC reader (its stand-in: a file of ticket ids) prints its tickets on the
 * ticket printer (the stand-in stubs/bin/ticket-printer) once eBillett is logged in.
 */
class NfcReaderTest {

	private static final String PREFIX = "nfc" + System.nanoTime() % 100000000 + "-";
	private static File dir;
	private static Process printer;
	private static long partnerID;
	private static long showID;

	@BeforeAll
	static void setUp() throws Exception {
		// The temp directory holds the settings file, the reader's files, the port name and the
		// printed output.
		dir = Files.createTempDirectory("nfc").toFile();
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", new File(dir, "settings.properties").getPath());
		System.setProperty("dx.nfc.dir", dir.getPath());
		// The nanoTime part gives each run its own port name.
		String port = new File(dir, "prn" + System.nanoTime() % 1000000).getPath();
		// The property makes RXTX list this path as a serial port.
		System.setProperty("gnu.io.rxtx.SerialPorts", port);
		// The process gets the port and the file to write printed output to.
		printer = new ProcessBuilder("stubs/bin/ticket-printer", port, new File(dir, "printed.txt").getPath()).start();
		// read() blocks until the process writes its first byte.
		printer.getInputStream().read(); // the stand-in's first line: its port is ready
		Settings.getInstance().setValue("printer-port", port);
		LoadingPage.setSilent(true);
		Setup.initialize();
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 3, ?)",
				partnerID, PREFIX + "kasse", BCrypt.hashpw("secret", BCrypt.gensalt()));
		// The show runs today from 20:00 to 22:00; the title gets the run's prefix.
		showID = Database.execute("insert into ixshow (p_id, tittel, heading, sal, dato, kl, ferdig_dato, ferdig_kl) values (?, ?, 'Konsert', 'Storsalen', curdate(), '20:00', curdate(), '22:00')",
				partnerID, PREFIX + "konsert");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from ixshow_tickets where p_id = ?", partnerID);
		Database.execute("delete from ixshow_prices where show_id = ?", showID);
		Database.execute("delete from ixshow where frs_id = ?", showID);
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
		// The printer is closed before its process is ended.
		PrinterManager.getInstance().getPrinter().close();
		Connection.getInstance().disconnect(false);
		printer.destroy();
	}

	@Test
	void aCardsTicketsArePrintedAndCounted() throws Exception {
		long priceID = Database.execute("insert into ixshow_prices (show_id, text, price) values (?, 'Voksen', 200)", showID);
		// Each ticket is for one person at 200 on the Voksen price row.
		long first = Database.execute("insert into ixshow_tickets (p_id, show_id, price_id, antall, price, date_time_sold) values (?, ?, ?, 1, 200, now())", partnerID, showID, priceID);
		long second = Database.execute("insert into ixshow_tickets (p_id, show_id, price_id, antall, price, date_time_sold) values (?, ?, ?, 1, 200, now())", partnerID, showID, priceID);
		// The reader is registered before login, so it receives the connect.
		Connection.getInstance().addConnectionListener(new NfcReader(null));
		Connection.getInstance().login(PREFIX + "kasse", "secret");

		// Two ticket ids, separated by a space, in a file in the watched directory.
		Files.writeString(new File(dir, "nfc-reader-1.txt").toPath(), first + " " + second);
		// Polls every 50 ms, up to 200 times (10 seconds), until both tickets are counted as
		// printed.
		for (int i = 0; i < 200 && Database.count("select count(*) from ixshow_tickets where p_id = ? and times_printed = 1", partnerID) < 2; i++)
			Thread.sleep(50);
		assertEquals(2, Database.count("select count(*) from ixshow_tickets where p_id = ? and times_printed = 1", partnerID));
		String printed = Files.readString(new File(dir, "printed.txt").toPath());
		// The title is printed in upper case; on failure the printed text is shown.
		assertTrue(printed.contains((PREFIX + "konsert").toUpperCase()), printed);
	}

	@Test
	void closingThePrintErrorWindowCancels() throws Exception {
		// The printer acknowledged one ticket before it reported the error (7: out of paper).
		GlidingWindowPrint windowPrint = new GlidingWindowPrint(new ByteArrayInputStream(new byte[] { 6 }), 1, 1);
		PrintErrorHandler handler = new PrintErrorHandler(windowPrint, 7);
		CompletableFuture<Integer> answer = new CompletableFuture<Integer>();
		// display() blocks until the window is answered, so it runs on a daemon thread and hands
		// its answer through the future.
		Thread display = new Thread(() -> answer.complete(handler.display()));
		display.setDaemon(true);
		display.start();
		// Waits up to 10 seconds for the window to appear.
		for (int i = 0; i < 200 && !handler.isShowing(); i++)
			Thread.sleep(50);

		// The closing event is dispatched on the event thread, as clicking the window's close
		// button would do.
		SwingUtilities.invokeAndWait(() -> handler.dispatchEvent(new WindowEvent(handler, WindowEvent.WINDOW_CLOSING)));
		assertEquals(PrintErrorHandler.CANCEL, answer.get(10, TimeUnit.SECONDS));
	}
}
