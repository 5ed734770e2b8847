/*
 * Tests the finish window end to end through its scan method and its private labels, read by
 * reflection. The shared client is started once, the frame is built on the event thread, and setup
 * waits until the frame's activity list has been filled. The finish helper inserts a used ticket
 * for a person, scans it, waits for the name, then scans the activity id and waits for the tour
 * name. Tests then count the person's finished participant rows for the tour.
 */
package com.dx.topptur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.Database;
import com.dx.efestival.model.Person;

import java.lang.reflect.Field;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The finish window: a scanned ticket, then the scanned activity, writes the finish row and
 * shows its time, and Fjern takes back that row alone.
 */
class FinishFrameTest {
	/**
	 * Shared by all tests in the class, so state left by one test, such as the current entry, is
	 * still there in the next.
	 */
	private static FinishFrame frame;

	@BeforeAll
	static void setUp() throws Exception {
		TopTour.start();
		// Built with invokeAndWait so the field is assigned before reflection reads it on the test
		// thread.
		SwingUtilities.invokeAndWait(() -> frame = new FinishFrame());
		Field field = FinishFrame.class.getDeclaredField("activities");
		field.setAccessible(true);
		List<?> activities = (List<?>) field.get(frame);
		// The list starts empty and is filled later, so this polls until at least one activity is
		// present.
		TopTour.waitFor(() -> !activities.isEmpty());
	}

	private static int finishRows(Person person) throws Exception {
		// Counts only participant-function rows of the tour's activity with tid_til set, which are
		// the finished ones.
		return Database.count("select count(*) from aktivitet_person where aktivitet_id = ? and person_id = ? and funksjon_id = ? and tid_til is not null",
				TopTour.activityID, person.getId(), TopTourConstants.DELTAKER_FUNKSJON_ID);
	}

	/** Scans the person's ticket, used the given hours ago, then the tour's activity, and waits for the finish to show. */
	private static void finish(Person person, int hoursAgo) throws Exception {
		// The ticket id is derived from the person id: person 42 gives "900000042", one distinct
		// ticket per person.
		String ticketID = String.valueOf(900000000L + person.getId());
		// The ticket is inserted already used, with its use time set hoursAgo back, so the shown
		// finish time reflects that offset.
		Database.execute("insert into ixshow_tickets (ticket_id, p_id, show_id, price_id, person_id, used, used_date_time) values (?, ?, ?, ?, ?, 1, now() - interval ? hour)",
				ticketID, TopTour.partnerID, TopTour.showID, TopTour.priceID, person.getId(), hoursAgo);
		frame.scan(ticketID);
		// Waiting for the name makes sure the ticket scan was handled before the activity is
		// scanned.
		TopTour.waitFor(() -> person.getName().equals(label("lblName")));
		frame.scan(String.valueOf(TopTour.activityID));
		// "3 topper" is the activity name TopTour.start inserts, so this label shows that the
		// activity scan was taken.
		TopTour.waitFor(() -> "3 topper".equals(label("lblTour")));
	}

	@Test
	void ticketThenActivityWritesFinishRow() throws Exception {
		Person person = TopTour.person("Per", TopTour.PREFIX + "maal", "1980-01-01");
		finish(person, 0);
		assertEquals(1, finishRows(person));
	}

	@Test
	void removingAFinishKeepsThePersonsEarlierFinishesOfTheTour() throws Exception {
		Person person = TopTour.person("Kari", TopTour.PREFIX + "igjen", "1990-01-01");
		// An earlier finish a week back, with both times set, so it already counts as one finished
		// row.
		Database.execute("insert into aktivitet_person (aktivitet_id, funksjon_id, person_id, tid_fra, tid_til) values (?, ?, ?, now() - interval 7 day, now() - interval 7 day)",
				TopTour.activityID, TopTourConstants.DELTAKER_FUNKSJON_ID, person.getId());
		finish(person, 2);
		// Two rows: the week-old one plus the one just written.
		assertEquals(2, finishRows(person));
		assertTrue(label("lblTime").startsWith("2:00:"), label("lblTime")); // this finish's own time, not the earlier one's

		// Fjern is clicked on the event thread through the private button field.
		SwingUtilities.invokeAndWait(((javax.swing.JButton) TopTour.field(frame, "btnRemove"))::doClick);
		TopTour.waitFor(() -> "".equals(label("lblName")));
		assertEquals(1, finishRows(person));
		// Only the row started more than a day ago is left, so the removal took the new finish and
		// not the inserted old one.
		assertEquals(1, Database.count("select count(*) from aktivitet_person where aktivitet_id = ? and person_id = ? and tid_fra < now() - interval 1 day",
				TopTour.activityID, person.getId()));
	}

	@Test
	void unknownTicketIsRefused() throws Exception {
		Field entry = FinishFrame.class.getDeclaredField("currentEntry");
		entry.setAccessible(true);
		// Cleared so the unknown ticket is scanned with no current entry, whichever test ran
		// first.
		entry.set(frame, null);
		frame.scan("999999999999");
		assertEquals("Fant ikke billett", TopTour.closeMessage());
		// No row may be written for a person id of 0.
		assertEquals(0, Database.count("select count(*) from aktivitet_person where aktivitet_id = ? and person_id = 0", TopTour.activityID));
	}

	/**
	 * Reflection failures are rethrown unchecked so the helper can be called inside waitFor's
	 * lambdas.
	 */
	private static String label(String name) {
		try {
			Field field = FinishFrame.class.getDeclaredField(name);
			field.setAccessible(true);
			return ((javax.swing.JLabel) field.get(frame)).getText();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@AfterAll
	static void cleanUp() throws Exception {
		TopTour.cleanUp();
	}
}
