/*
 * Drives the Backend show editor end to end against a test server and database. setUp makes a
 * partner, a logged-in admin, a hall version with one three-seat section and one empty section,
 * and two standard price categories; cleanUp deletes child rows before parent rows. The tests run
 * in @Order and share static state: the show saved by test 1 is edited by test 2, copied by test
 * 3, given a ticket by test 4 and looked up in the calendar by test 6, so running a test alone or
 * out of order breaks later asserts. The helpers load rows through DataObject, tick categories in
 * the panel's table model, and drain the event queue so the panel's queued work is done before a
 * test reads the panel.
 */
package com.dx.ebillett.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.seattool.SectionOverview;
import com.dx.ebillett.web.TestServer;
import com.dx.efestival.Festival;
import com.dx.gui.DXCalendar;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A show made, edited, copied and (with tickets) not deleted through the Backend's show editor
 * and copy panel, with seat rows made on the server; in the show's hall editor Page Up goes back
 * to the overview and the lasso selects the seats under it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShowEditorTest {

	/**
	 * The nanoTime part gives each run its own prefix, so partner and user names don't meet rows
	 * left by earlier runs, and cleanUp's "like PREFIX%" matches only this run's login log.
	 */
	private static final String PREFIX = "showedit" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;
	private static long versionID;
	private static long sectionID;
	/**
	 * Ids of the three Parkett seats, which setUp places at x 0, 20 and 40 on y 10; the lasso test
	 * depends on these positions.
	 */
	private static long[] seats = new long[3];
	private static long showID;
	/**
	 * Today moved 20 days on, with the time part first removed by ensureDate; every show the tests
	 * make falls on this day or on a day after it.
	 */
	private static final Date DATE = Util.add(Util.ensureDate(new Date()), Calendar.DAY_OF_MONTH, 20);

	@BeforeAll
	static void setUp() throws Exception {
		TestServer.start();
		LoadingPage.setSilent(true);
		Setup.initialize();
		// The application values and InternalModel are set only when they are still unset, so
		// values another test class set in the same JVM are kept.
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("Backend", "eadmin.exe"));
		if (!InternalModel.isInitialized())
			InternalModel.initialize(true);
		SectionInternalModel.initialize();
		SalCache.getInstance();
		OrdreCache.getInstance();
		// openParkett looks for the hall editor dialog among this pane's frames.
		MainFrame.setDesktopPane(new DXDesktopPane());
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 1, ?)",
				partnerID, PREFIX + "admin", BCrypt.hashpw("secret", BCrypt.gensalt()));
		long salID = Database.execute("insert into Sal (p_id, navn) values (?, 'Storsal')", partnerID);
		versionID = Database.execute("insert into salversjon (sal_id, description) values (?, 'Alle')", salID);
		sectionID = Database.execute("insert into Seksjon (sal_versjon_id, description) values (?, 'Parkett')", versionID);
		// Seat i gets number i + 1 and x = 20 * i, for example x 0, 20 and 40 for the three seats.
		for (int i = 0; i < seats.length; i++)
			seats[i] = Database.execute("insert into Sete (seksjon_id, number, x, y) values (?, ?, ?, 10)", sectionID, i + 1, 20 * i);
		// A section without seats adds nothing to the hall's seat count.
		Database.execute("insert into Seksjon (sal_versjon_id, description) values (?, 'Balkong')", versionID);
		// Two categories: test 1 ticks only Voksen, so no Barn row may reach ixshow_prices.
		Database.execute("insert into ixstd_prices (p_id, text, rank, auth_level) values (?, 'Voksen', 1, 9)", partnerID);
		Database.execute("insert into ixstd_prices (p_id, text, rank, auth_level) values (?, 'Barn', 2, 9)", partnerID);
		// Set to 1 to match the admin row's auth_level before logging in; cleanUp sets it back to
		// 9.
		Connection.getInstance().setLoginAuthorizationLevel(1);
		Connection.getInstance().login(PREFIX + "admin", "secret");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// The session ends first; then tickets, seat logs, seat rows, prices and sale rows go
		// before their shows, seats and sections before the version and hall, and users before the
		// partner.
		UserSetupPageTest.logout();
		Connection.getInstance().setLoginAuthorizationLevel(9);
		// partnerID is a long, so it is joined into the SQL as a number; the subquery covers every
		// show of the partner, including the copies and the shows made by openParkett.
		String shows = "(select frs_id from ixshow where p_id = " + partnerID + ")";
		Database.execute("delete from ixshow_tickets where p_id = ?", partnerID);
		Database.execute("delete from sete_log where show_id in " + shows);
		Database.execute("delete from sete_salg where show_id in " + shows);
		Database.execute("delete from ixshow_prices where partner_id = ?", partnerID);
		Database.execute("delete from ixshow_sale where ixshow_id in " + shows);
		Database.execute("delete from ixshow where p_id = ?", partnerID);
		Database.execute("delete from Sete where seksjon_id = ?", sectionID);
		Database.execute("delete from Seksjon where sal_versjon_id = ?", versionID);
		Database.execute("delete from salversjon where id = ?", versionID);
		Database.execute("delete from Sal where p_id = ?", partnerID);
		Database.execute("delete from ixstd_prices where p_id = ?", partnerID);
		// Login log rows carry only the username, so they are matched by the run's prefix.
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@Test
	@Order(1)
	void aNewShowIsSavedWithItsCategoryAndSeatRows() throws Exception {
		// As NewAction: the show is inserted, then edited.
		Show show = new Show(DATE);
		show.setSalID(versionID);
		show.setTidspunkt(Util.getTime("19:00"));
		show.setSlutt(Util.getTime("21:00"));
		// create() inserts the row first, so the show has an id before the panel opens on it.
		show.create();
		showID = show.getShowID();
		// true goes with a freshly made show; test 2 passes false for a show loaded from the
		// database.
		EditShowPanel panel = new EditShowPanel(show, true);
		// The categories load on a queued task, so categoryModel is empty until the queue is
		// drained.
		flush();
		panel.txtTittel.setText("Vårkonsert");
		use(panel, "Voksen", 250f);
		// Takes seats[2] out of sale.
		panel.updateRemovedSeats(new HashSet<Seat>(Collections.singleton(seat(seats[2]))));
		// The hall's 3 seats (the empty Balkong counts none) less the one taken out.
		assertEquals(2, panel.txtAntall.getValue().intValue());
		// After saving, the asserts expect 2 seats for sale, only Voksen priced at 250, two seat
		// rows with status 0, and a row with status 666 for seats[2].
		panel.save();

		assertEquals("Vårkonsert", value("select tittel as v from ixshow where frs_id = ?", showID));
		assertEquals(2, Database.count("select totalt_antall_for_salg from ixshow_sale where ixshow_id = ?", showID));
		assertEquals(1, Database.count("select count(*) from ixshow_prices where show_id = ? and text = 'Voksen' and price = 250 and not deleted", showID));
		assertEquals(0, Database.count("select count(*) from ixshow_prices where show_id = ? and text = 'Barn'", showID));
		assertEquals(2, Database.count("select count(*) from sete_salg where show_id = ? and status = 0", showID));
		assertEquals(1, Database.count("select count(*) from sete_salg where show_id = ? and sete_id = ? and status = 666", showID, seats[2]));
	}

	@Test
	@Order(2)
	void anEditedShowKeepsItsSeatRowsAndFreesARestoredSeat() throws Exception {
		// load joins ixshow_sale, so the panel sees the sale totals saved in test 1.
		EditShowPanel panel = new EditShowPanel(load(showID), false);
		flush();
		// The seat taken out in test 1 comes back as the single removed seat.
		assertEquals(1, panel.removedSeats.size());
		panel.txtTittel.setText("Sommerkonsert");
		use(panel, "Voksen", 300f);
		// An empty set puts seats[2] back, so after saving all three rows have status 0 and the
		// total is 3.
		panel.updateRemovedSeats(new HashSet<Seat>());
		panel.save();

		assertEquals("Sommerkonsert", value("select tittel as v from ixshow where frs_id = ?", showID));
		// Exactly one Voksen row carries the new price of 300.
		assertEquals(1, Database.count("select count(*) from ixshow_prices where show_id = ? and text = 'Voksen' and price = 300", showID));
		assertEquals(3, Database.count("select count(*) from sete_salg where show_id = ? and status = 0", showID));
		assertEquals(3, Database.count("select totalt_antall_for_salg from ixshow_sale where ixshow_id = ?", showID));
	}

	@Test
	@Order(3)
	void aCopyGetsTheNewDateWithThePricesAndSeats() throws Exception {
		Date date = Util.add(DATE, Calendar.DAY_OF_MONTH, 7);
		// warning and confirmation are written straight to the database, so the copy has to carry
		// these columns over from the price rows.
		Database.execute("update ixshow_prices set warning = 'Kun voksne', confirmation = 'Jeg er over 18' where show_id = ?", showID);
		CopyShowPanel panel = new CopyShowPanel(load(showID));
		// add queues the new date with a 20:00 start; copy() then makes the show.
		panel.add(date, Util.getTime("20:00"));
		panel.copy();

		// The copy is taken to be the partner's newest show, the one with the highest frs_id.
		long copy = Database.count("select max(frs_id) from ixshow where p_id = ?", partnerID);
		// Both sides go through ensureDate, so only the day is compared.
		assertEquals(Util.ensureDate(date), Util.ensureDate((Date) value("select dato as v from ixshow where frs_id = ?", copy)));
		assertEquals("20:00", value("select time_format(kl, '%H:%i') as v from ixshow where frs_id = ?", copy));
		assertEquals(1, Database.count("select count(*) from ixshow_prices where show_id = ? and text = 'Voksen' and price = 300", copy));
		assertEquals(1, Database.count("select count(*) from ixshow_prices where show_id = ? and warning = 'Kun voksne' and confirmation = 'Jeg er over 18'", copy));
		// All three seats are for sale in the copy, as in the original after test 2.
		assertEquals(3, Database.count("select count(*) from sete_salg where show_id = ? and status = 0", copy));
	}

	@Test
	@Order(4)
	void aShowWithTicketsIsNotDeleted() throws Exception {
		// The ticket row stays until cleanUp, which deletes tickets before shows.
		Database.execute("insert into ixshow_tickets (p_id, show_id) values (?, ?)", partnerID, showID);
		Show show = load(showID);
		// The show is not removed, so test 6 can still find it.
		assertThrows(DatabaseException.class, show::delete);
		assertEquals(1, Database.count("select count(*) from ixshow where frs_id = ?", showID));
	}

	@Test
	@Order(5)
	void aShowMadeFromTheListGetsItsTimesInTheEditor() throws Exception {
		// As NewAction in the show list: no hall and no times until the editor sets them.
		Show show = new Show(DATE);
		show.setTidspunkt(null);
		show.setSlutt(null);
		// The end date is set here, while the start and end times are left for the editor.
		show.setFinishedDate(DATE);
		show.create();
		EditShowPanel panel = new EditShowPanel(show, true);
		flush();
		panel.txtTittel.setText("Fra listen");
		// The editor's start and end fields give the show its times when it is saved.
		panel.tfStart.setDate(Util.getTime("18:00"));
		panel.tfSlutt.setDate(Util.getTime("20:00"));
		panel.save();
		assertEquals("18:00", value("select time_format(kl, '%H:%i') as v from ixshow where frs_id = ?", show.getShowID()));
		// No hall: the ticket's hall name is empty, not null.
		assertEquals("", value("select sal as v from ixshow where frs_id = ?", show.getShowID()));
	}

	@Test
	@Order(6)
	void theCalendarListsAShowInEveryHourItRuns() throws Exception {
		// As ShowPickGui: the day calendar drives the show calendar, whose model loads the day in the background.
		ShowCalendar calendar = new ShowCalendar();
		ShowCalendarModel model = (ShowCalendarModel) calendar.getCalendarModel();
		// connect() is called before any date is set, so the model receives the day calendar's
		// change.
		model.connect();
		CountDownLatch loaded = new CountDownLatch(1);
		// A table-wide change event has Integer.MAX_VALUE as its last row; events for single rows
		// do not count down.
		model.addTableModelListener(e -> { if (e.getLastRow() == Integer.MAX_VALUE) loaded.countDown(); });
		DXCalendar day = new DXCalendar(false);
		// The model listens to the day calendar, so setDate starts the background load of that
		// day.
		day.addCalendarListener(model);
		day.setDate(DATE);
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		// The 19:00-21:00 show of the hall (column 0) is in the 19 and 20 rows only. The model is
		// read on the event thread, as the calendar reads it.
		List<Integer> rows = new ArrayList<Integer>();
		SwingUtilities.invokeAndWait(() -> {
			// Rows 18 to 21 bracket the show: its 19:00 to 21:00 times, set in test 1, put it in
			// rows 19 and 20 but not in 18 or 21.
			for (int row = 18; row <= 21; row++)
				if (model.getActivites(row, 0).stream().anyMatch(a -> ((Show) a).getShowID() == showID))
					rows.add(row);
		});
		assertEquals(Arrays.asList(19, 20), rows);
	}

	@Test
	@Order(7)
	void pageUpInTheHallEditorGoesBackToTheOverview() throws Exception {
		// Each call to openParkett makes a new show and opens its hall editor on Parkett.
		SalEditorDialog dialog = openParkett();
		SalEditor editor = Festival.find(dialog, SalEditor.class);
		assertTrue(editor.isVisible());
		// Page Up comes as a key press only, with no typed key.
		KeyEvent pageUp = new KeyEvent(editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED);
		// Each of the editor's key listeners gets the press directly on the event thread, so
		// keyboard focus plays no part.
		SwingUtilities.invokeAndWait(() -> {
			for (KeyListener listener : editor.getKeyListeners())
				listener.keyPressed(pageUp);
		});
		// The editor is hidden and the section overview of the same dialog is shown.
		assertFalse(editor.isVisible());
		assertTrue(Festival.find(dialog, SectionOverview.class).isVisible());
	}

	@Test
	@Order(8)
	void theLassoSelectsTheSeatsUnderItsFirstDrag() throws Exception {
		SalEditor editor = Festival.find(openParkett(), SalEditor.class);
		// From above and left of the row to past its middle seat, in one movement.
		SwingUtilities.invokeAndWait(() -> {
			// Both events run in one event-thread task. The drag spans x and y 5 to 30, which
			// contains the seat at x 20, y 10, while x 0 and x 40 fall outside, so only seats[1]
			// is selected.
			editor.dispatchEvent(mouse(editor, MouseEvent.MOUSE_PRESSED, 5, 5));
			editor.dispatchEvent(mouse(editor, MouseEvent.MOUSE_DRAGGED, 30, 30));
		});
		assertEquals(1, editor.getSelectedSeats().size());
		assertEquals(seats[1], editor.getSelectedSeats().get(0).getId());
	}

	@Test
	@Order(9)
	void aDoubleClickOnKopierMakesOneCopy() throws Exception {
		// Eight days on, unlike the seven days of test 3, so the final count sees only the shows
		// this test makes.
		Date date = Util.add(DATE, Calendar.DAY_OF_MONTH, 8);
		CopyShowPanel panel = new CopyShowPanel(load(showID));
		panel.dfDato.setDate(date);
		panel.tfStart.setDate(Util.getTime("20:00"));
		// "Legg til" adds the date and time row that "Kopier" then copies.
		SwingUtilities.invokeAndWait(Festival.button(panel, "Legg til")::doClick);
		// A snapshot of the live threads, so the threads started by the clicks can be told apart
		// afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		SwingUtilities.invokeAndWait(() -> {
			// Both clicks run back to back in one event-thread task.
			Festival.button(panel, "Kopier").doClick();
			Festival.button(panel, "Kopier").doClick();
		});
		// Waits for the copies the clicks started: the new threads of the event thread's group.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && !thread.isDaemon() && thread.getThreadGroup() == Thread.currentThread().getThreadGroup())
				thread.join(20000);
		// Exactly one show of the partner has that date and the 20:00 start.
		assertEquals(1, Database.count("select count(*) from ixshow where p_id = ? and dato = ? and kl = '20:00'", partnerID, date));
	}

	/**
	 * A new show's "Endre sal..." opens the hall editor on its overview; Parkett is then opened
	 * as a double click on it in the overview does.
	 */
	private static SalEditorDialog openParkett() throws Exception {
		// Each call leaves a 12:00 to 13:00 show in the hall; cleanUp deletes it with the
		// partner's other shows.
		Show show = new Show(DATE);
		show.setSalID(versionID);
		show.setTidspunkt(Util.getTime("12:00"));
		show.setSlutt(Util.getTime("13:00"));
		show.create();
		EditShowPanel panel = new EditShowPanel(show, true);
		flush();
		SwingUtilities.invokeAndWait(Festival.button(panel, "Endre sal...")::doClick);
		SalEditorDialog dialog = null;
		// If several hall editor dialogs are open, the last one in the pane's frame list is used.
		for (JInternalFrame frame : MainFrame.getDesktopPane().getAllFrames())
			if (frame instanceof SalEditorDialog)
				dialog = (SalEditorDialog) frame;
		// Copied into a variable that is not reassigned, so the lambda below can use it.
		SalEditorDialog opened = dialog;
		// The hall version and the Parkett section come from SectionInternalModel, keyed by the
		// ids setUp made.
		SwingUtilities.invokeAndWait(() -> opened.sectionSelected(SectionInternalModel.getInstance().getSalVersjon(versionID),
				SectionInternalModel.getInstance().getSection(sectionID)));
		return opened;
	}

	private static MouseEvent mouse(Component source, int id, int x, int y) {
		// A left-button event with button 1 held down, a click count of 1, and no popup trigger.
		return new MouseEvent(source, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}

	private static void use(EditShowPanel panel, String category, float price) {
		// Every row whose first column equals the category gets column 1 ticked and column 2 set
		// to the price; when no row matches, the model is left as it was.
		for (int row = 0; row < panel.categoryModel.getRowCount(); row++) {
			if (category.equals(panel.categoryModel.getValueAt(row, 0))) {
				panel.categoryModel.setValueAt(Boolean.TRUE, row, 1);
				panel.categoryModel.setValueAt(price, row, 2);
			}
		}
	}

	private static Show load(long id) throws Exception {
		// The left join still loads a show that has no ixshow_sale row.
		return DataObject.loadSingle(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.frs_id = ?", id);
	}

	private static Object value(String sql, Object... args) throws Exception {
		// The query has to name its single result column "v".
		return DataObject.loadSingle(DefaultDataObject.class, sql, args).getValue("v");
	}

	private static Seat seat(long id) throws Exception {
		return DataObject.loadSingle(Seat.class, "select * from Sete where id = ?", id);
	}

	/** Lets the panel's queued loading of the categories run. */
	private static void flush() throws Exception {
		// Two round trips: the first waits for the task the panel queued, and the second waits for
		// any task that task queued in turn.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
	}
}
