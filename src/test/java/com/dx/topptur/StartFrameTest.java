/*
 * Tests the start window with one scan of an unused ticket. A person, an unused ticket and a sold
 * count of 1 are set up, then the frame is opened on the event thread. The test waits until the
 * frame's private usage counter shows that total. It then scans the ticket through the scanner
 * proxy, waits for the person's name in upper case in the printer output, and checks that the
 * ticket row is used by the logged-in user.
 */
package com.dx.topptur;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.model.Person;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The start window: it counts the tour's sold tickets, and a scanned ticket is marked used
 * by the user and its punch card goes to the serial printer stand-in.
 */
class StartFrameTest {

	@Test
	void scanMarksTicketUsedAndPrintsPunchCard() throws Exception {
		TopTour.start();
		Person person = TopTour.person("Gro", TopTour.PREFIX + "start", "1985-03-03");
		// Person 42 gives ticket "800000042", so this range does not overlap the finish tests'
		// ticket ids.
		String ticketID = String.valueOf(800000000L + person.getId());
		Database.execute("insert into ixshow_tickets (ticket_id, p_id, show_id, price_id, person_id) values (?, ?, ?, ?, ?)",
				ticketID, TopTour.partnerID, TopTour.showID, TopTour.priceID, person.getId());
		// The counter's total can only reach 1 because of this sold count; the wait below depends
		// on it.
		Database.execute("update ixshow_sale set solgt_antall = 1 where ixshow_id = ?", TopTour.showID);
		// A one-element array lets the event-thread lambda hand the frame back to the test thread.
		StartFrame[] frame = new StartFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			MainFrame.setDesktopPane(new DXDesktopPane());
			frame[0] = new StartFrame();
			frame[0].display(700, 500, true);
		});
		Field counter = StartFrame.class.getDeclaredField("usageCounter");
		counter.setAccessible(true);
		// IllegalAccessException is wrapped because the condition lambda cannot throw checked
		// exceptions.
		TopTour.waitFor(() -> {
			try {
				return ((UsageCounter) counter.get(frame[0])).getTotalt() == 1; // sold, with no ticket used yet
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		TopTourShoppingBasket.getInstance().getPrinter().initialize(); // the port as a sale at this client leaves it while the window is open
		// The scan is fed through the scanner proxy, the path a hardware scan takes, not to the
		// frame directly.
		ScannerProxy.getInstance().scan(ticketID);

		TopTour.waitFor(() -> {
			try {
				// The whole file is read on each poll; a read failure, such as the file not
				// existing yet, counts as not printed.
				return new String(Files.readAllBytes(TopTour.printed.toPath()), StandardCharsets.ISO_8859_1).contains(("Gro " + TopTour.PREFIX + "start").toUpperCase());
			} catch (Exception e) {
				return false;
			}
		});
		// used_by must equal the logged-in user's id, so the scan records who marked the ticket.
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where ticket_id = ? and used and used_date_time is not null and used_by = ?",
				ticketID, Connection.getInstance().getAccessToken().getUserID()));
		SwingUtilities.invokeAndWait(frame[0]::doDefaultCloseAction);
	}

	@AfterAll
	static void cleanUp() throws Exception {
		TopTour.cleanUp();
	}
}
