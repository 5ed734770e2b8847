/*
 * Sets up a partner, seller and show. Every error report is collected into ERRORS instead of
 * shown, the card system is started for tickets, and the seller logs in. The first test adds four
 * tickets to one show (two named, one annulled, one with an empty name), marks one as printed, and
 * checks that the overview lists the two named ones with their card flag, then that the filter
 * keeps only the one without a card. The second test uses its own show, builds a card layout,
 * prints the selected participant's card, and checks the recorded print, the updated Kort cell and
 * that no error was reported. Both tests reach into the overview's model, table and controls
 * directly.
 */
package com.dx.ebillett.registration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.common.ReportErrorDialogInterface;
import com.dx.common.ReportErrorDialogManager;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.Show;
import com.dx.efestival.accreditation.AccreditationCardModel;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.accreditation.CardSystem;
import com.dx.efestival.accreditation.CardVariableElement;
import com.dx.efestival.accreditation.CardVariableElementEditor;
import com.dx.efestival.accreditation.TicketQRCodeElementEditor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Billetter > Påmeldinger: the participants named on a show's sold tickets, with the printed card
 * marked, narrowed to those without a card when asked; the selected participants' cards printed
 * and recorded.
 */
class ShowRegistrationOverviewTest {

	private static final String PREFIX = "paamelding" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;
	private static long showID;
	private static long userID;
	/**
	 * A list that other threads may add to while the test reads it and prints it.
	 */
	private static final List<String> ERRORS = new CopyOnWriteArrayList<String>();

	@BeforeAll
	static void setUp() throws Exception {
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", java.io.File.createTempFile("paamelding", ".properties").getPath());
		LoadingPage.setSilent(true);
		Setup.initialize();
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		// Error reports are collected instead of opening a dialog, so no test blocks on an error
		// dialog. The second test asserts that the list is empty.
		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialogInterface() {
			public void showError(Throwable t, String title, String message) {
				ERRORS.add(message);
			}

			public void showError(JDialog parent, Throwable t, String title, String message) {
				ERRORS.add(message);
			}
		});
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		userID = Database.execute("insert into ixusers (p_id, username, auth_level, password, ebillett) values (?, ?, 3, ?, 1)",
				partnerID, PREFIX + "seller", BCrypt.hashpw("secret", BCrypt.gensalt()));
		// No ixshow_sale row is inserted. show() uses a left join, so the show still loads.
		showID = Database.execute("insert into ixshow (p_id, tittel, dato, kl) values (?, 'Kurs', curdate(), '18:00')", partnerID);
		CardSystem.initiate(Card.Type.TICKET);
		Connection.getInstance().login(PREFIX + "seller", "secret");
	}

	private static Show show(long id) throws Exception {
		// Loads the show together with any sale columns. get(0) throws when the id has no row.
		return DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where frs_id = ?", id).get(0);
	}

	/**
	 * Polls up to 200 × 50 ms (10 s) and never fails on its own; the asserts that follow do. The
	 * empty invokeAndWait lets event-thread work queued before it finish first, so Swing state is
	 * current when read.
	 */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {});
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Print records go before the tickets they refer to, and prices before their shows.
		Database.execute("delete from ticket_card_print where ticket_id in (select id from ixshow_tickets where p_id = ?)", partnerID);
		Database.execute("delete from ixshow_tickets where p_id = ?", partnerID);
		Database.execute("delete from ixshow_prices where show_id in (select frs_id from ixshow where p_id = ?)", partnerID);
		Database.execute("delete from ixshow where p_id = ?", partnerID);
		Database.execute("delete from akkrediterings_kort where partner_id = ?", partnerID);
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
		Connection.getInstance().disconnect(false);
	}

	@Test
	void listsTheNamedParticipantsAndFiltersThoseWithACard() throws Exception {
		long priceID = Database.execute("insert into ixshow_prices (show_id, text, price) values (?, 'Voksen', 100)", showID);
		// Status and participant name are parameters, and a null status is used for an ordinary
		// sold ticket.
		String insert = "insert into ixshow_tickets (p_id, show_id, price_id, antall, price, date_time_sold, status, deltaker_navn) values (?, ?, ?, 1, 100, now(), ?, ?)";
		long kari = Database.execute(insert, partnerID, showID, priceID, null, "Kari Nordmann");
		Database.execute(insert, partnerID, showID, priceID, null, "Ola Hansen");
		// The annulled ticket and the one with an empty name are the two that the overview must
		// leave out, so only 2 rows are expected.
		Database.execute(insert, partnerID, showID, priceID, "A", "Annullert Person");
		Database.execute(insert, partnerID, showID, priceID, null, "");
		// A print record for the first ticket is what makes its column 0 read true.
		Database.execute("insert into ticket_card_print (ticket_id, skrevet_ut) values (?, now())", kari);

		ShowRegistrationOverview overview = new ShowRegistrationOverview(show(showID));
		waitFor(() -> overview.model.getRowCount() == 2);
		assertEquals(2, overview.table.getRowCount());
		// Column 1 holds the first name and column 2 the surname, split from deltaker_navn.
		assertEquals("Kari", overview.model.getValueAt(0, 1));
		assertEquals(true, overview.model.getValueAt(0, 0));
		assertEquals(false, overview.model.getValueAt(1, 0));

		// With the filter on, the participant who already has a card is hidden and the other
		// remains.
		SwingUtilities.invokeAndWait(() -> overview.chkFilter.doClick());
		assertEquals(1, overview.table.getRowCount());
		assertEquals("Hansen", overview.table.getValueAt(0, 2));
	}

	@Test
	void theSelectedParticipantsCardIsPrintedAndRecorded() throws Exception {
		// A second show keeps the first test's tickets out of this overview, whichever test runs
		// first.
		long course = Database.execute("insert into ixshow (p_id, tittel, dato, kl) values (?, 'Kurs 2', curdate(), '18:00')", partnerID);
		long priceID = Database.execute("insert into ixshow_prices (show_id, text, price) values (?, 'Voksen', 100)", course);
		long ola = Database.execute("insert into ixshow_tickets (p_id, show_id, price_id, antall, price, date_time_sold, deltaker_navn) values (?, ?, ?, 1, 100, now(), ?)",
				partnerID, course, priceID, "Ola Hansen");
		// The partner's ticket card: the name and the ticket as a QR code.
		Card card = new Card();
		card.setName(PREFIX + "Deltakerkort");
		CardVariableElement name = (CardVariableElement) new CardVariableElementEditor().create(0.2, 0.4, 1.8, 0.4);
		name.setId("name");
		card.getElements().add(name);
		card.getElements().add(new TicketQRCodeElementEditor().create(2.2, 0.4, 1.1, 1.1));
		// Saves the card, then reloads the model and waits until it holds this single card before
		// the overview is opened.
		card.create();
		AccreditationCardModel.getInstance().reload();
		waitFor(() -> AccreditationCardModel.getInstance().getSize() == 1);

		ShowRegistrationOverview overview = new ShowRegistrationOverview(show(course));
		waitFor(() -> overview.model.getRowCount() == 1);
		assertEquals(false, overview.model.getValueAt(0, 0));
		// Selection and click run in one event-thread task, so the print acts on the selected row.
		SwingUtilities.invokeAndWait(() -> {
			overview.table.setRowSelectionInterval(0, 0);
			overview.btnPrint.doClick();
		});
		// Reads the user_id of the print record, which must be the logged-in seller's id.
		assertEquals(userID, Database.count("select user_id from ticket_card_print where ticket_id = ?", ola));
		waitFor(() -> Boolean.TRUE.equals(overview.model.getValueAt(0, 0)));
		// The renderer for cell (0, 0) is prepared on the event thread and must be a check box.
		SwingUtilities.invokeAndWait(() -> assertTrue(overview.table.prepareRenderer(overview.table.getCellRenderer(0, 0), 0, 0) instanceof JCheckBox,
				"Kort is a check box"));
		assertTrue(ERRORS.isEmpty(), ERRORS.toString());
	}
}
