/*
 * Builds a throwaway partner, seller, hall, section, three seats, a show a week ahead and two paid
 * sales once for the class, logs the seller in, and then drives the real Swing dialogs to annul
 * tickets in two ways. One test types a range of ticket numbers into the annul input dialog. The
 * other selects a row in the ticket log window and confirms it. Both then read the database to
 * check that seats were freed, that every annulled row gained a negative counterpart and that the
 * show's sold count fell. The tests share one fixture but annul different tickets (seats 1–2 and
 * seat 3), and they measure sold() at their start, so they can run in either order.
 */
package com.dx.ebillett.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dx.common.BCrypt;
import com.dx.common.GenericAction;
import com.dx.db.Database;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.TicketsLog;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Annulling sold tickets: through the Annuler action by the numbers the seller types, and picked in the ticket log. */
class ReturnTicketActionTest
{
	/**
	 * nanoTime modulo 10^8 adds up to eight digits, so the partner, seller and show names of this
	 * run differ from rows left by any other run.
	 */
	private static final String PREFIX = "annultest" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;
	private static long showID;
	private static long versionID;
	private static long sectionID;
	private static long groupID;
	/**
	 * Kept in creation order, so index n-1 holds the seat with number n, the same seat that
	 * ticketNumber(n) is sold for.
	 */
	private static final List<Long> seatIDs = new ArrayList<Long>();

	@BeforeAll
	static void setUp() throws Exception
	{
		// A temporary settings file is used only when none was given, so an existing dx.settings
		// is left as it is.
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", java.io.File.createTempFile("annultest", ".properties").getPath());
		LoadingPage.setSilent(true);
		Setup.initialize();
		// Set only when absent, because the Connection singleton may already carry values from
		// another test class in the same JVM.
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		// Database.execute returns the generated key of an insert, which is how each parent id
		// feeds the rows below it.
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		Database.execute("insert into ixusers (p_id, username, auth_level, password, ebillett) values (?, ?, 3, ?, 1)",
				partnerID, PREFIX + "seller", BCrypt.hashpw("secret", BCrypt.gensalt()));
		long salID = Database.execute("insert into Sal (p_id, navn) values (?, 'Storsalen')", partnerID);
		versionID = Database.execute("insert into salversjon (sal_id, description) values (?, 'Standard')", salID);
		sectionID = Database.execute("insert into Seksjon (sal_versjon_id, description) values (?, 'Parkett')", versionID);
		groupID = Database.execute("insert into Seatgroup (name, priority) values ('Rad A', 1)");
		showID = Database.execute("insert into ixshow (p_id, tittel, dato, kl, ferdig_dato, ferdig_kl, seats, salversjon_id, kladd) "
				+ "values (?, ?, curdate() + interval 7 day, '19:00', curdate() + interval 7 day, '21:00', 2, ?, 0)", partnerID, PREFIX + "show", versionID);
		// solgt_antall starts at 3 to match the three sold seats, but the tests compare with
		// sold() read at their own start rather than with this constant.
		Database.execute("insert into ixshow_sale (ixshow_id, totalt_antall_for_salg, solgt_antall) values (?, 10, 3)", showID);
		long priceID = Database.execute("insert into ixshow_prices (show_id, partner_id, text, price) values (?, ?, 'Voksen', 200)", showID, partnerID);
		// Two cash sales: seats 1 and 2 together, seat 3 alone.
		for (int number = 1; number <= 3; number++)
		{
			long seatID = Database.execute("insert into Sete (seksjon_id, group_id, number, x, y) values (?, ?, ?, ?, 10)", sectionID, groupID, number, 12 * number);
			seatIDs.add(seatID);
			Database.execute("insert into sete_salg (sete_id, show_id, status) values (?, ?, 3)", seatID, showID);
		}
		// Each inner array is one transaction. {1, 2} totals 400 and {3} totals 200, so annulling
		// the first sale must produce a -400 reversal.
		for (int[] sale : new int[][] { { 1, 2 }, { 3 } })
		{
			long transID = Database.execute("insert into eb_transaksjoner (tidspunkt, p_id, totalt) values (now(), ?, ?)", partnerID, 200 * sale.length);
			Database.execute("insert into eb_betaling (trans_id, betaling_type, belop) values (?, 1, ?)", transID, 200 * sale.length);
			for (int number : sale)
				Database.execute("insert into ixshow_tickets (p_id, show_id, price_id, price, antall, sete_id, transaksjons_id, ticket_id, date_time_sold, kasse_nr, used_by, leverandor_id) "
						+ "values (?, ?, ?, 200, 1, ?, ?, ?, now(), 500, 7, 3)", partnerID, showID, priceID, seatIDs.get(number - 1), transID, ticketNumber(number));
		}
		// Initialized only after the inserts, so that InternalModel already knows the new show
		// when the second test asks it for getShow(showID).
		SectionInternalModel.initialize();
		InternalModel.initialize(true);
		CashRegisterManager.getInstance();
		PaymentManager.getInstance();
		// Setup fails at once if the login returns null, rather than letting each test fail later
		// on dialogs that never open.
		assertNotNull(Connection.getInstance().login(PREFIX + "seller", "secret"));
	}

	/** The printed number of the ticket of seat 1, 2 or 3. */
	private static long ticketNumber(int seat)
	{
		// Gives each ticket a number unique to the show, provided the seat is below 10. For
		// example, showID 42 and seat 3 give 9000000000 + 420 + 3 = 9000000423.
		return 9000000000L + showID * 10 + seat;
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		// Rows that refer to others are deleted first: seat log and sale rows before seats, seats
		// before their group, section, version and hall, and payments before their transactions.
		Database.execute("delete from sete_log where show_id = ?", showID);
		Database.execute("delete from sete_salg where show_id = ?", showID);
		for (long seatID : seatIDs)
			Database.execute("delete from Sete where id = ?", seatID);
		Database.execute("delete from Seatgroup where id = ?", groupID);
		Database.execute("delete from Seksjon where id = ?", sectionID);
		Database.execute("delete from salversjon where id = ?", versionID);
		Database.execute("delete from Sal where p_id = ?", partnerID);
		Database.execute("delete from ixshow_tickets where show_id = ?", showID);
		Database.execute("delete from ixshow_prices where show_id = ?", showID);
		Database.execute("delete from ixshow_sale where ixshow_id = ?", showID);
		Database.execute("delete from ixshow where frs_id = ?", showID);
		Database.execute("delete from eb_betaling where trans_id in (select id from eb_transaksjoner where p_id = ?)", partnerID);
		Database.execute("delete from eb_transaksjoner where p_id = ?", partnerID);
		Database.execute("delete from aktivitets_log where p_id = ?", partnerID);
		Database.execute("delete from user_login_log where p_id = ?", partnerID);
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
		Connection.getInstance().disconnect(false);
	}

	@Test
	void annulledTicketsFreeTheirSeatsAndWriteTheNegativeRows() throws Exception
	{
		long first = ticketNumber(1);
		// Database.count returns the first column of the first row, so here it reads the sale's
		// transaction id rather than a count.
		long transID = Database.count("select transaksjons_id from ixshow_tickets where ticket_id = ?", first);
		// Read before acting, so that the later check is relative to whatever the other test
		// already annulled.
		int sold = sold();
		GenericAction.loadAction(ReturnTicketAction.class).actionPerformed(null);

		// The seller types the numbers, as a range, and presses OK.
		Window input = waitForWindow("Annuler salg");
		JTextField field = find(input, JTextField.class, null);
		JButton ok = find(input, JButton.class, "OK");
		SwingUtilities.invokeAndWait(() -> {
			// Writes a range such as "9000000421 - 9000000422", covering the tickets of seats 1
			// and 2 that were sold together.
			field.setText(first + " - " + (first + 1));
			ok.doClick();
		});
		Window done = waitForWindow("Billett annulert");
		// The success message is disposed on the event thread so that it does not remain open for
		// the next test's waitForWindow.
		SwingUtilities.invokeAndWait(done::dispose);

		for (long seatID : seatIDs.subList(0, 2))
		{
			// Both the current sale status and the newest log row for the seat must read 0.
			assertEquals(0, Database.count("select status from sete_salg where show_id = ? and sete_id = ?", showID, seatID));
			assertEquals(0, Database.count("select status from sete_log where show_id = ? and sete_id = ? order by id desc limit 1", showID, seatID));
		}
		// Pairs each original row (i1) with its reversal (i2). They are linked both ways through
		// ref_id, share the ticket_id, the reversal carries -1 and -200, and the original is
		// marked 'A'. Two pairs are expected, one per ticket.
		assertEquals(2, Database.count("select count(*) from ixshow_tickets i1 join ixshow_tickets i2 on i1.ref_id = i2.id "
				+ "where i1.show_id = ? and i1.ticket_id in (?, ?) and i1.status = 'A' and i1.antall = 1 and i2.antall = -1 and i2.price = -200 and i2.ref_id = i1.id and i2.ticket_id = i1.ticket_id", showID, first, first + 1));
		// Each ticket contributes +1 from the original and -1 from the reversal, so the sum over
		// both tickets is 0.
		assertEquals(0, Database.count("select sum(antall) from ixshow_tickets where ticket_id in (?, ?)", first, first + 1));
		// The annulled tickets keep their cash register, admitter and school.
		assertEquals(2, Database.count("select count(*) from ixshow_tickets where ticket_id in (?, ?) and status = 'A' and kasse_nr = 500 and used_by = 7 and leverandor_id = 3", first, first + 1));
		assertEquals(sold - 2, sold());
		// The reversing transaction refers to the original through ref_id and totals -(2 × 200) =
		// -400.
		assertEquals(-400, Database.count("select totalt from eb_transaksjoner where ref_id = ?", transID));
		assertEquals(-400, Database.count("select b.belop from eb_betaling b join eb_transaksjoner t on b.trans_id = t.id where t.ref_id = ? and b.betaling_type = 1", transID));
		// Polls up to 50 times at 100 ms (5 s) for the partner's first activity row, so a row
		// written after the dialog appears is still seen.
		for (int i = 0; i < 50 && Database.count("select count(*) from aktivitets_log where p_id = ?", partnerID) == 0; i++)
			Thread.sleep(100);
		assertEquals(1, Database.count("select count(*) from aktivitets_log where p_id = ? and beskrivelse like ?", partnerID, "Annullerte billettene %" + first + "%"));
	}

	@Test
	void aTicketPickedInTheTicketLogIsAnnulled() throws Exception
	{
		long number = ticketNumber(3);
		int sold = sold();
		Show show = InternalModel.getInstance().getShow(showID);
		// Shown through invokeLater so that the test thread is free to poll for the window while
		// the event thread builds it.
		SwingUtilities.invokeLater(() -> new TicketsLog(show).display());
		Window log = waitForWindow("Billettlog");
		JTable table = find(log, JTable.class, null);
		// Waits up to 100 × 100 ms for all three tickets to appear as rows, because the table may
		// fill after the window shows.
		for (int i = 0; i < 100 && table.getRowCount() < 3; i++)
			Thread.sleep(100);
		JButton annul = null;
		// Matched by its Action's NAME rather than its text. If several buttons match, the last
		// one found is used.
		for (JButton button : findAll(log, JButton.class))
			if (button.getAction() != null && "Annuller".equals(button.getAction().getValue(Action.NAME)))
				annul = button;
		final JButton annulButton = annul;
		SwingUtilities.invokeAndWait(() -> {
			// Column 11 must hold the ticket number as a String equal to String.valueOf(number).
			// Only that row is selected.
			for (int row = 0; row < table.getRowCount(); row++)
				if (String.valueOf(number).equals(table.getValueAt(row, 11)))
					table.setRowSelectionInterval(row, row);
		});
		// Posted without waiting, because the click opens the confirm dialog and the test thread
		// must stay free to find and answer it.
		SwingUtilities.invokeLater(annulButton::doClick);
		JOptionPane confirm = find(waitForWindow("Annullere?"), JOptionPane.class, null);
		// Setting the JOptionPane's value to YES_OPTION answers the dialog as if Yes had been
		// pressed.
		SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.YES_OPTION));
		Window done = waitForWindow("Billett annulert");
		SwingUtilities.invokeAndWait(done::dispose);
		SwingUtilities.invokeAndWait(log::dispose);

		// The original row survives, marked 'A', with its count of 1 kept and ref_id now pointing
		// at its reversal.
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where ticket_id = ? and status = 'A' and antall = 1 and ref_id > 0", number));
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where ticket_id = ? and antall = -1", number));
		assertEquals(0, Database.count("select status from sete_salg where show_id = ? and sete_id = ?", showID, seatIDs.get(2)));
		assertEquals(sold - 1, sold());
	}

	private static int sold() throws Exception
	{
		return Database.count("select solgt_antall from ixshow_sale where ixshow_id = ?", showID);
	}

	/**
	 * Polls every 100 ms for up to 200 rounds (20 s) for a showing Dialog whose title matches
	 * exactly. Frames never match. On timeout the error lists the titles of the dialogs that are
	 * showing.
	 */
	private static Window waitForWindow(String title) throws InterruptedException
	{
		for (int i = 0; i < 200; i++)
		{
			for (Window window : Window.getWindows())
				if (window.isShowing() && window instanceof Dialog && title.equals(((Dialog) window).getTitle()))
					return window;
			Thread.sleep(100);
		}
		List<String> showing = new ArrayList<String>();
		for (Window window : Window.getWindows())
			if (window.isShowing() && window instanceof Dialog)
				showing.add(((Dialog) window).getTitle());
		throw new AssertionError("no window \"" + title + "\"; showing: " + showing);
	}

	/**
	 * Depth-first: a component is added before its descendants, so the first match is the one
	 * highest and earliest in the tree.
	 */
	private static <T extends Component> List<T> findAll(Container container, Class<T> type)
	{
		List<T> all = new ArrayList<T>();
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
				all.add(type.cast(c));
			if (c instanceof Container)
				all.addAll(findAll((Container) c, type));
		}
		return all;
	}

	/**
	 * A non-null text is compared through a JButton cast, so text is passed only when searching
	 * for buttons. Null returns the first component of the type. Returns null when nothing
	 * matches.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String text)
	{
		for (T c : findAll(container, type))
			if (text == null || text.equals(((JButton) c).getText()))
				return c;
		return null;
	}
}
