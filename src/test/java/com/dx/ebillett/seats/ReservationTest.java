/*
 * Drives reservations and customers at the box office end to end. setUp seeds a partner, a seller,
 * a hall version with one row of six seats and eight shows, builds the show list and the sale
 * window's actions, then logs in. Each test takes its own show from showIDs by index, fills the
 * shared ShoppingBasket and fires actions as the menus would. It answers their dialogs through the
 * helper methods at the bottom and checks the database rows and sete_salg statuses. The basket is
 * emptied after each test, and cleanUp deletes every seeded row, each table before the rows its
 * subqueries read through.
 */
package com.dx.ebillett.seats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.DropReservationAction;
import com.dx.ebillett.RestoreReservationAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.actions.SellAction;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seats.gui.ClearReservationsActions;
import com.dx.ebillett.seats.gui.ShowList;
import com.dx.ebillett.seats.gui.ShowPanel;
import com.dx.ebillett.seats.gui.ViewReservationAction;
import com.dx.ebillett.seats.gui.WarningLabel;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.web.TestServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reservations and customers at the box office, through the sale window's actions and dialogs: a
 * partner of its own with a hall of one row of six seats and a show for each test.
 */
class ReservationTest
{
	/**
	 * The prefix is unique to the run (at most eight digits from nanoTime), so names of separate
	 * runs do not collide.
	 */
	private static final String PREFIX = "restest" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;
	private static long versionID;
	/**
	 * seatIDs holds the six seats in number order, so index 0 is seat 1. showIDs holds the shows
	 * in createShow order, and the tests pick them by index: 0 sell, 1 drop, 2 expired, 3 open, 4
	 * conflict, 5 other, 6 held, 7 lapsed.
	 */
	private static final List<Long> seatIDs = new ArrayList<Long>();
	private static final List<Long> showIDs = new ArrayList<Long>();
	private static ShoppingBasket basket;
	private static ShowList showList;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestServer.start();
		LoadingPage.setSilent(true);
		Setup.initialize();
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		// Door sale stays on for the whole class, so sales here do not go through ticket printing.
		Settings.getInstance().setValue("dorsalg", true);
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		Database.execute("insert into ixusers (p_id, username, auth_level, password, ebillett) values (?, ?, 3, ?, 1)",
				partnerID, PREFIX + "seller", BCrypt.hashpw("secret", BCrypt.gensalt()));
		long salID = Database.execute("insert into Sal (p_id, navn) values (?, 'Lillesalen')", partnerID);
		versionID = Database.execute("insert into salversjon (sal_id, description) values (?, 'Standard')", salID);
		long sectionID = Database.execute("insert into Seksjon (sal_versjon_id, description) values (?, 'Parkett')", versionID);
		long row = Database.execute("insert into Seatgroup (name, priority) values ('Rad 1', 1)");
		// The seats lie on one row at y 10, with x at 12, 24, and so on up to 72 for seat 6.
		for (int number = 1; number <= 6; number++)
			seatIDs.add(Database.execute("insert into Sete (seksjon_id, group_id, number, x, y) values (?, ?, ?, ?, 10)", sectionID, row, number, 12 * number));
		for (String name : new String[] { "sell", "drop", "expired", "open", "conflict", "other", "held", "lapsed" })
			createShow(name);
		// The fourth show has open seating.
		Database.execute("update ixshow set seats = 0 where frs_id = ?", showIDs.get(3));
		// A seat of the third show is held by a reservation whose pick-up deadline has passed.
		long expired = showIDs.get(2);
		// Status 1 marks the seat as reserved, and reservert_antall is raised to 1 to match it.
		Database.execute("update sete_salg set status = 1 where show_id = ? and sete_id = ?", expired, seatIDs.get(0));
		Database.execute("update ixshow_sale set reservert_antall = 1 where ixshow_id = ?", expired);
		// With a deadline two days in the past, reservation 4711 is already expired when the
		// seller logs in. Its customer id is -1, as in the other reservations this class makes.
		long reservation = Database.execute("insert into reservasjon (res_nr, p_id, hentefrist, kunde_id, dato_tid) values (4711, ?, now() - interval 2 day, -1, now() - interval 5 day)", partnerID);
		Database.execute("insert into reservasjon_detaljer (reservasjon_id, show_id, price_id, seat_id) values (?, ?, 0, ?)", reservation, expired, seatIDs.get(0));

		SectionInternalModel.initialize();
		InternalModel.initialize(true);
		CashRegisterManager.getInstance();
		PaymentManager.getInstance();
		// As the sale window and its menus are built before anyone logs in.
		SwingUtilities.invokeAndWait(() -> showList = new ShowList(true));
		GenericAction.loadAction(SellAction.class);
		GenericAction.loadAction(ReservationAction.class);
		GenericAction.loadAction(LoadReservationAction.class);
		// The drop, restore and view actions work on the show selected in showList. They are given
		// the list here, and the tests select a show through it before firing them.
		GenericAction.loadAction(DropReservationAction.class).setShowContainer(showList);
		GenericAction.loadAction(RestoreReservationAction.class).setShowContainer(showList);
		GenericAction.loadAction(ViewReservationAction.class).setShowContainer(showList);
		WarningLabel.getInstance();
		// The listener is registered before login, so the login itself runs the check whose
		// warning text the expired-reservation test reads from WarningLabel.
		Connection.getInstance().addConnectionListener(new CheckReservations());
		assertNotNull(Connection.getInstance().login(PREFIX + "seller", "secret"));
		basket = ShoppingBasket.getInstance();
	}

	/**
	 * Each show is a week ahead, from 19:00 to 21:00, on the shared hall version. It has six seats
	 * for sale, reservasjoner set to 1, one Voksen price of 200 under the letter V, and a
	 * sete_salg row with status 0 for every seat.
	 */
	private static void createShow(String name) throws Exception
	{
		long showID = Database.execute("insert into ixshow (p_id, tittel, dato, kl, ferdig_dato, ferdig_kl, seats, salversjon_id, kladd) "
				+ "values (?, ?, curdate() + interval 7 day, '19:00', curdate() + interval 7 day, '21:00', 2, ?, 0)", partnerID, PREFIX + name, versionID);
		Database.execute("insert into ixshow_sale (ixshow_id, totalt_antall_for_salg, reservasjoner) values (?, 6, 1)", showID);
		Database.execute("insert into ixshow_prices (show_id, stdprice_id, partner_id, text, rank, price, mnemonic) values (?, 1, ?, 'Voksen', 1, 200, 'V')", showID, partnerID);
		for (long seatID : seatIDs)
			Database.execute("insert into sete_salg (sete_id, show_id, status) values (?, ?, 0)", seatID, showID);
		showIDs.add(showID);
	}

	@AfterEach
	void emptyBasket()
	{
		// Every test leaves the shared basket with no rows, so the next test starts from an empty
		// basket.
		basket.deleteAllRows();
	}

	@AfterAll
	static void cleanUp() throws Exception
	{
		// For each show, the settlement, payment_transaction and purchase rows are found through
		// purchase_item. They must be deleted while purchase_item still holds the rows those
		// subqueries read.
		for (long showID : showIDs)
		{
			Database.execute("delete from settlement where payment_transaction_id in (select id from payment_transaction where purchase_id in (select purchase_id from purchase_item where show_id = ?))", showID);
			Database.execute("delete from payment_transaction where purchase_id in (select purchase_id from purchase_item where show_id = ?)", showID);
			Database.execute("delete from purchase where id in (select purchase_id from purchase_item where show_id = ?)", showID);
			for (String table : new String[] { "purchase_item", "ixshow_tickets", "reservasjon_detaljer", "sete_salg", "sete_log", "ixshow_prices" })
				Database.execute("delete from " + table + " where show_id = ?", showID);
			Database.execute("delete from ixshow_sale where ixshow_id = ?", showID);
			Database.execute("delete from ixshow where frs_id = ?", showID);
		}
		// eb_betaling is found through eb_transaksjoner, so it is deleted before the loop below
		// removes eb_transaksjoner.
		Database.execute("delete from eb_betaling where trans_id in (select id from eb_transaksjoner where p_id = ?)", partnerID);
		// Seatgroup and Sal are found through Sete and salversjon, so each is deleted before the
		// table its subquery reads.
		Database.execute("delete from Seatgroup where id in (select group_id from Sete where seksjon_id in (select id from Seksjon where sal_versjon_id = ?))", versionID);
		Database.execute("delete from Sete where seksjon_id in (select id from Seksjon where sal_versjon_id = ?)", versionID);
		Database.execute("delete from Seksjon where sal_versjon_id = ?", versionID);
		Database.execute("delete from Sal where id in (select sal_id from salversjon where id = ?)", versionID);
		Database.execute("delete from salversjon where id = ?", versionID);
		for (String table : new String[] { "eb_transaksjoner", "reservasjon", "kunde", "aktivitets_log", "user_login_log", "ixusers" })
			Database.execute("delete from " + table + " where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
		Connection.getInstance().disconnect(false);
	}

	@Test
	void reservationFromTheBasketIsListedLoadedAndSold() throws Exception
	{
		Show show = InternalModel.getInstance().getShow(showIDs.get(0));
		// The basket is asked for two seats of the show. seats() then reads which of the hall's
		// seats it took.
		basket.update(show, 2);
		List<Seat> seats = seats(show);
		ReservationAction reserve = GenericAction.loadAction(ReservationAction.class);
		// Actions may become enabled only some time after the basket changes, so each one is
		// awaited before it is fired.
		waitUntil(reserve::isEnabled);
		// The action shows a dialog and may not return until that dialog closes. It therefore runs
		// later on the Swing thread, while the test thread finds the dialog and answers it.
		SwingUtilities.invokeLater(() -> reserve.actionPerformed(null));
		ReservationDialog dialog = (ReservationDialog) dialog("Reserver");
		// The phone number has eight digits, between 40000000 and 49999999, and differs per run.
		// The customer lookup by phone below therefore finds only this test's customer.
		String phone = String.valueOf(40000000 + System.nanoTime() % 10000000);
		SwingUtilities.invokeAndWait(() -> {
			// The dialog's text fields are private, so field() reaches them by reflection. They
			// are set on the Swing thread.
			field(dialog, "txtTelefonnummer").setText(phone);
			field(dialog, "txtNavn").setText(PREFIX + "kunde");
		});
		click(dialog, "OK");
		click(dialog("Reservasjon er registrert"), "OK");
		waitUntil(() -> basket.getRowCount() == 0);

		// Database.count returns the single value its query yields: here the customer's id, then
		// that customer's reservation number.
		long kundeID = Database.count("select id from kunde where p_id = ? and telefon = ?", partnerID, phone);
		int number = Database.count("select res_nr from reservasjon where p_id = ? and kunde_id = ?", partnerID, kundeID);
		// brukt stays null until the reservation is sold; after the sale below the same two rows
		// must have it set.
		assertEquals(2, Database.count("select count(*) from reservasjon_detaljer where show_id = ? and brukt is null", show.getShowID()));
		assertEquals(2, Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", show.getShowID()));
		for (Seat seat : seats)
			assertEquals(1, status(show, seat));

		// The show's reservations list it with its customer.
		ViewReservationAction view = GenericAction.loadAction(ViewReservationAction.class);
		SwingUtilities.invokeAndWait(() -> showList.selectShow(show));
		SwingUtilities.invokeLater(() -> view.actionPerformed(null));
		JDialog list = dialog("Reservasjoner: " + show.getTittel());
		// The list's columns are read by index: 0 is the reservation number, 2 the phone and 3 the
		// ticket count.
		JTable table = find(list, JTable.class, null);
		assertEquals(1, table.getRowCount());
		assertEquals(number, table.getValueAt(0, 0));
		assertEquals(phone, table.getValueAt(0, 2));
		assertEquals(2, table.getValueAt(0, 3));
		SwingUtilities.invokeAndWait(list::dispose);

		// F3 loads it by its number, and the sale sells its seats.
		SwingUtilities.invokeLater(() -> GenericAction.loadAction(LoadReservationAction.class).actionPerformed(null));
		JDialog input = dialog("Hent reservasjon");
		SwingUtilities.invokeAndWait(() -> find(input, JTextField.class, null).setText(String.valueOf(number)));
		click(input, "OK");
		waitUntil(() -> basket.getRowCount() == 1);
		assertTrue(basket.isReserved(0));
		assertEquals(2, basket.getAntall(0));
		SellAction sell = GenericAction.loadAction(SellAction.class);
		waitUntil(sell::isEnabled);
		// The sale's database writes may land after this call returns, so the ticket count and
		// both counters are polled for.
		sell.actionPerformed(null);
		waitUntil(() -> Database.count("select count(*) from ixshow_tickets where show_id = ?", show.getShowID()) == 2
				&& Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", show.getShowID()) == 0);
		// After the sale, each seat has status 3, both details are marked used, and the 2 reserved
		// tickets have moved from reservert_antall to solgt_antall.
		for (Seat seat : seats)
			assertEquals(3, status(show, seat));
		assertEquals(2, Database.count("select count(*) from reservasjon_detaljer where show_id = ? and brukt is not null", show.getShowID()));
		assertEquals(2, Database.count("select solgt_antall from ixshow_sale where ixshow_id = ?", show.getShowID()));

		// The sold reservation leaves the basket: F3 is open again and the next Ctrl-R makes a
		// reservation of its own.
		waitUntil(GenericAction.loadAction(LoadReservationAction.class)::isEnabled);
		basket.update(show, 1);
		waitUntil(reserve::isEnabled);
		SwingUtilities.invokeLater(() -> reserve.actionPerformed(null));
		click(dialog("Reserver"), "OK");
		click(dialog("Reservasjon er registrert"), "OK");
		waitUntil(() -> basket.getRowCount() == 0);
		// The one-seat reservation made with the dialog's default values gets its own number. The
		// sold reservation keeps exactly its two details, and the show has 2 + 1 = 3 details in
		// all.
		assertEquals(2, Database.count("select count(*) from reservasjon_detaljer d join reservasjon r on r.id = d.reservasjon_id where r.p_id = ? and r.res_nr = ?", partnerID, number));
		assertEquals(3, Database.count("select count(*) from reservasjon_detaljer where show_id = ?", show.getShowID()));
	}

	@Test
	void droppedReservationsAreRestored() throws Exception
	{
		Show show = InternalModel.getInstance().getShow(showIDs.get(1));
		basket.update(show, 3);
		List<Seat> seats = seats(show);
		// The reservation has a deadline three days ahead (3 × 86400000 ms), customer id -1 and a
		// fresh number. basket.reserve writes it for the three basket seats without opening the
		// dialog.
		basket.reserve(DataObject.create(Reservation.class, null, new java.util.Date(System.currentTimeMillis() + 3 * 86400000L), -1L, ReservationUtil.getReservationNumber()));
		DropReservationAction drop = GenericAction.loadAction(DropReservationAction.class);
		RestoreReservationAction restore = GenericAction.loadAction(RestoreReservationAction.class);
		SwingUtilities.invokeAndWait(() -> showList.selectShow(show));
		// Both actions work on the selected show, so they are awaited only after the show is
		// selected.
		waitUntil(() -> drop.isEnabled() && restore.isEnabled());

		SwingUtilities.invokeLater(() -> drop.actionPerformed(null));
		// The confirm dialog's Yes button takes its text from the look and feel, so the text is
		// read from UIManager.
		click(dialog("Droppe reservasjoner"), UIManagerText("OptionPane.yesButtonText"));
		// Dropping flags all three details as dropped, frees the seats to status 0 and brings
		// reservert_antall from 3 to 0. Restoring below must reverse each of these.
		waitUntil(() -> Database.count("select count(*) from reservasjon_detaljer where show_id = ? and dropped", show.getShowID()) == 3
				&& Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", show.getShowID()) == 0);
		for (Seat seat : seats)
			assertEquals(0, status(show, seat));

		// No dialog is answered for the restore, so the action runs straight on the test thread
		// and its results are polled for.
		restore.actionPerformed(null);
		waitUntil(() -> Database.count("select count(*) from reservasjon_detaljer where show_id = ? and not dropped", show.getShowID()) == 3
				&& Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", show.getShowID()) == 3);
		for (Seat seat : seats)
			assertEquals(1, status(show, seat));
	}

	@Test
	void droppingReservationsLeavesTheEReceiptReservationCounted() throws Exception
	{
		// An open seating show: one ticket is held by an e-receipt reservation, two by the box office.
		Show show = InternalModel.getInstance().getShow(showIDs.get(3));
		// The detail is tagged with ebreceipt_reservation_id and has seat -1, because the
		// open-seating show has no seats. Setting reservert_antall to 1 counts it.
		long ebreceipt = Database.execute("insert into reservasjon (res_nr, p_id, hentefrist, kunde_id, dato_tid) values (4712, ?, now() + interval 3 day, -1, now())", partnerID);
		Database.execute("insert into reservasjon_detaljer (reservasjon_id, show_id, price_id, seat_id, ebreceipt_reservation_id) values (?, ?, 0, -1, 1)", ebreceipt, show.getShowID());
		Database.execute("update ixshow_sale set reservert_antall = 1 where ixshow_id = ?", show.getShowID());
		basket.update(show, 2);
		basket.reserve(reservation());
		// Worked count: 1 e-receipt ticket plus the 2 reserved from the basket gives 3.
		assertEquals(3, Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", show.getShowID()));

		dropReservations(show);
		waitUntil(() -> Database.count("select count(*) from reservasjon_detaljer where show_id = ? and dropped", show.getShowID()) == 2);
		assertEquals(0, Database.count("select count(*) from reservasjon_detaljer where reservasjon_id = ? and dropped", ebreceipt));
		// Dropping removes only the basket's 2, so 3 - 2 = 1 remains for the e-receipt detail,
		// which is not flagged.
		assertEquals(1, Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", show.getShowID()));
	}

	@Test
	void restoringReservationsWhoseSeatIsTakenAgainLeavesOtherShowsDropped() throws Exception
	{
		Show show = InternalModel.getInstance().getShow(showIDs.get(4));
		Show other = InternalModel.getInstance().getShow(showIDs.get(5));
		// The other show's single reservation is dropped first. The later restore on the conflict
		// show must leave it dropped.
		basket.update(other, 1);
		basket.reserve(reservation());
		dropReservations(other);
		waitUntil(() -> Database.count("select count(*) from reservasjon_detaljer where show_id = ? and dropped", other.getShowID()) == 1);

		// Two seats are reserved and dropped, and the first of them is reserved again.
		basket.update(show, 2);
		List<Seat> seats = seats(show);
		basket.reserve(reservation());
		dropReservations(show);
		waitUntil(() -> Database.count("select count(*) from reservasjon_detaljer where show_id = ? and dropped", show.getShowID()) == 2
				&& status(show, seats.get(0)) == 0);
		// toggleSeats puts only the first seat back in the basket, and the new reservation takes
		// the seat the dropped detail held.
		basket.toggleSeats(show, seats.subList(0, 1));
		basket.reserve(reservation());

		RestoreReservationAction restore = GenericAction.loadAction(RestoreReservationAction.class);
		// Restoring meets the taken seat, and the Advarsel dialog reports it. The second seat
		// still goes back to status 1, while the first keeps only its new detail that is not
		// dropped.
		restore.actionPerformed(null);
		click(dialog("Advarsel"), "OK");
		waitUntil(() -> status(show, seats.get(1)) == 1);
		assertEquals(1, Database.count("select count(*) from reservasjon_detaljer where show_id = ? and dropped", other.getShowID()));
		assertEquals(1, Database.count("select count(*) from reservasjon_detaljer where show_id = ? and seat_id = ? and not dropped", show.getShowID(), seats.get(0).getId()));
	}

	@Test
	void reservingWhenALaterShowsSeatsAreNoLongerHeldLetsTheReservedRowLeave() throws Exception
	{
		Show held = InternalModel.getInstance().getShow(showIDs.get(6));
		Show lapsed = InternalModel.getInstance().getShow(showIDs.get(7));
		basket.update(held, 1);
		basket.update(lapsed, 1);
		List<Seat> heldSeats = seats(held);
		// The second show's lock lapses: its seat is given back as the basket's own release does.
		SeatTransaction.unlockSeats(seats(lapsed), lapsed.getShowID(), null, true);

		// reserve throws with a message that the seats are no longer held. Even so, the held
		// show's seat is reserved (status 1) and its row leaves the basket, while the lapsed row
		// stays.
		Exception e = assertThrows(Exception.class, () -> basket.reserve(reservation()));
		assertTrue(e.getMessage().contains("ikke lenger holdt av"), e.getMessage());
		assertEquals(1, status(held, heldSeats.get(0)));
		assertEquals(0, seats(held).size(), "the reserved row left the basket");
		assertEquals(1, seats(lapsed).size(), "the row whose seats lapsed stays");
	}

	@Test
	void expiredReservationIsFoundAtLoginAndClearedThroughTheServer() throws Exception
	{
		long showID = showIDs.get(2);
		// CheckReservations set the warning during login, because reservation 4711 was seeded with
		// a past deadline.
		assertEquals(CheckReservations.TEXT, WarningLabel.getInstance().getText());

		GenericAction.loadAction(ClearReservationsActions.class).actionPerformed(null);
		JDialog dialog = dialog("Utg\u00e5tte reservasjoner");
		JTable table = find(dialog, JTable.class, null);
		assertEquals(1, table.getRowCount());
		// Column 3 of the list holds the reservation number as a Long, hence 4711L.
		assertEquals(4711L, table.getValueAt(0, 3));
		click(dialog, "Rydd reservasjoner");
		// Clearing asks for confirmation. After the yes, the list dialog closes, and the test
		// waits for that.
		click(dialog("Rydd?"), UIManagerText("OptionPane.yesButtonText"));
		waitUntil(() -> !dialog.isShowing());

		// Clearing flags the detail as cleared, frees seat 1 to status 0 and brings
		// reservert_antall from 1 to 0. With no expired reservation left, the warning text is
		// empty.
		assertEquals(1, Database.count("select count(*) from reservasjon_detaljer where show_id = ? and cleared", showID));
		assertEquals(0, Database.count("select status from sete_salg where show_id = ? and sete_id = ?", showID, seatIDs.get(0)));
		assertEquals(0, Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", showID));
		assertEquals("", WarningLabel.getInstance().getText());
	}

	@Test
	void customerIsAddedEditedAndDeleted() throws Exception
	{
		GenericAction.loadAction(ViewKundeAction.class).actionPerformed(null);
		KundeDialog dialog = (KundeDialog) dialog("Kunder");
		// Ny kunde writes a customer named Ny to the database, and the dialog then shows that name
		// in its field.
		click(dialog, "Ny kunde");
		waitUntil(() -> Database.count("select count(*) from kunde where p_id = ? and navn = 'Ny'", partnerID) == 1);
		// The new row's id is read once, and the later checks go by that id.
		long kundeID = Database.count("select id from kunde where p_id = ? and navn = 'Ny'", partnerID);
		waitUntil(() -> field(dialog, "txtNavn").getText().equals("Ny"));

		SwingUtilities.invokeAndWait(() -> {
			field(dialog, "txtNavn").setText(PREFIX + "Ola");
			field(dialog, "txtTlf").setText("22334455");
			field(dialog, "txtEpost").setText("ola@example.org");
		});
		// Lagre saves all three fields onto the same row, so one query checks the name, phone and
		// e-mail against the id.
		click(dialog, "Lagre");
		waitUntil(() -> Database.count("select count(*) from kunde where id = ? and navn = ? and telefon = '22334455' and epost = 'ola@example.org'",
				kundeID, PREFIX + "Ola") == 1);

		// Fjern kunde deletes the row in the database and removes it from the table. Only then is
		// the dialog closed and awaited.
		click(dialog, "Fjern kunde");
		waitUntil(() -> Database.count("select count(*) from kunde where id = ?", kundeID) == 0);
		waitUntil(() -> find(dialog, KundeTable.class, null).getRowCount() == 0);
		click(dialog, "Lukk");
		waitUntil(() -> !dialog.isShowing());
	}

	@Test
	void speedSearchInTheSortedCustomerListSelectsTheNamedCustomer() throws Exception
	{
		// The customers are written straight to the database before the dialog opens. The finally
		// block deletes them even when an assertion fails.
		List<Long> kunder = new ArrayList<Long>();
		for (String name : new String[] { "Anne", "Berit", "Cecilie" })
			kunder.add(Database.execute("insert into kunde (p_id, navn) values (?, ?)", partnerID, PREFIX + name));
		try
		{
			// Two clicks on the Navn header: the names in descending order.
			KundeDialog dialog = sortedCustomerList(2);
			KundeTable table = find(dialog, KundeTable.class, null);
			// The Anne name sorts lowest of the three, so in descending order it is in the last
			// row.
			assertEquals(PREFIX + "Anne", table.getValueAt(table.getRowCount() - 1, 0));

			// The search text is lower case, while the stored name has the run prefix and a
			// capital A; it must still select that customer.
			SwingUtilities.invokeAndWait(() -> table.search("anne"));
			assertEquals(PREFIX + "Anne", table.getSelectedKunde().getName());
			click(dialog, "Lukk");
			waitUntil(() -> !dialog.isShowing());
		}
		finally
		{
			for (long kundeID : kunder)
				Database.execute("delete from kunde where id = ?", kundeID);
		}
	}

	@Test
	void aCustomerMadeWhileTheListIsSortedIsTheOneSelected() throws Exception
	{
		List<Long> kunder = new ArrayList<Long>();
		for (String name : new String[] { "Dina", "Eva" })
			kunder.add(Database.execute("insert into kunde (p_id, navn) values (?, ?)", partnerID, PREFIX + name));
		try
		{
			// A click on the Navn header: the names in ascending order, so "Ny" is shown first.
			KundeDialog dialog = sortedCustomerList(1);
			KundeTable table = find(dialog, KundeTable.class, null);
			// The row count is taken before the click, so the wait can tell when the new row has
			// arrived.
			int rows = table.getRowCount();
			click(dialog, "Ny kunde");
			waitUntil(() -> table.getRowCount() == rows + 1);
			// max(id) picks the newest Ny row, the one just made. It is added to the list so the
			// finally block deletes it too, and it is index 2, after Dina and Eva.
			kunder.add((long) Database.count("select max(id) from kunde where p_id = ? and navn = 'Ny'", partnerID));
			// Worked order: ascending, Ny sorts ahead of the names that begin with the restest
			// prefix. The new row is therefore row 0, and it must also be the selected customer.
			assertEquals("Ny", table.getValueAt(0, 0));
			assertEquals((long) kunder.get(2), table.getSelectedKunde().getId());
			click(dialog, "Lukk");
			waitUntil(() -> !dialog.isShowing());
		}
		finally
		{
			for (long kundeID : kunder)
				Database.execute("delete from kunde where id = ?", kundeID);
		}
	}

	@Test
	void showPanelStaysEmptyAfterTheSelectionIsCleared() throws Exception
	{
		Show show = InternalModel.getInstance().getShow(showIDs.get(0));
		ShowPanel[] panel = new ShowPanel[1];
		// The panel is built on the Swing thread, and its private lblShow label is read by
		// reflection.
		SwingUtilities.invokeAndWait(() -> panel[0] = new ShowPanel());
		java.lang.reflect.Field field = ShowPanel.class.getDeclaredField("lblShow");
		field.setAccessible(true);
		JLabel title = (JLabel) field.get(panel[0]);
		SwingUtilities.invokeAndWait(() -> showList.selectShow(show));
		assertEquals(show.getTittel(), title.getText());

		// No show selected, then the seat look is changed in the settings.
		SwingUtilities.invokeAndWait(() -> showList.clearSelection());
		assertEquals("", title.getText());
		String look = Settings.getInstance().getValue("seat-renderer-type");
		try
		{
			// The setting is flipped to the other value: 0 when it was "1", otherwise 1. The title
			// must stay empty after the flip, and the finally block puts the old value back even
			// on failure.
			SwingUtilities.invokeAndWait(() -> Settings.getInstance().setValue("seat-renderer-type", "1".equals(look) ? 0 : 1));
			assertEquals("", title.getText());
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> Settings.getInstance().setValue("seat-renderer-type", look));
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Opens Vedlikehold > Kunder and clicks the Navn header of its list the given number of times. */
	private static KundeDialog sortedCustomerList(int clicks) throws Exception
	{
		GenericAction.loadAction(ViewKundeAction.class).actionPerformed(null);
		KundeDialog dialog = (KundeDialog) dialog("Kunder");
		KundeTable table = find(dialog, KundeTable.class, null);
		// Each click is a synthetic MOUSE_CLICKED event at (5, 5) of the header, inside column 0
		// where the names are. One click sorts the names ascending and two sort them descending.
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < clicks; i++)
				table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
						System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		return dialog;
	}

	private static Reservation reservation() throws Exception
	{
		// The deadline is three days ahead (3 × 86400000 ms), the customer id is -1, and each call
		// asks ReservationUtil for a new number.
		return DataObject.create(Reservation.class, null, new java.util.Date(System.currentTimeMillis() + 3 * 86400000L), -1L, ReservationUtil.getReservationNumber());
	}

	/** Drops the show's reservations as the menu does, answering yes. */
	private static void dropReservations(Show show) throws Exception
	{
		DropReservationAction drop = GenericAction.loadAction(DropReservationAction.class);
		SwingUtilities.invokeAndWait(() -> showList.selectShow(show));
		waitUntil(drop::isEnabled);
		// The action shows a confirm dialog, so it runs later on the Swing thread while this
		// thread answers Yes.
		SwingUtilities.invokeLater(() -> drop.actionPerformed(null));
		click(dialog("Droppe reservasjoner"), UIManagerText("OptionPane.yesButtonText"));
	}

	private static List<Seat> seats(Show show)
	{
		ArrayList<Seat> seats = new ArrayList<Seat>();
		// Collects the seats of the show's hall version that the basket holds for this show, in
		// the order the model lists them.
		for (Seat seat : SectionInternalModel.getInstance().getSeats(SectionInternalModel.getInstance().getSalVersjon(show)))
			if (basket.contains(show, seat))
				seats.add(seat);
		return seats;
	}

	private static int status(Show show, Seat seat) throws Exception
	{
		// Reads the status straight from sete_salg, so it reflects what was written to the
		// database rather than the client's models.
		return Database.count("select status from sete_salg where show_id = ? and sete_id = ?", show.getShowID(), seat.getId());
	}

	private static String UIManagerText(String key)
	{
		return javax.swing.UIManager.getString(key);
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception
	{
		// Polls every 100 ms, up to 200 times, so a condition gets about 20 seconds. On time-out,
		// the message names the dialogs still showing, which tells what blocked the test.
		for (int i = 0; i < 200; i++)
		{
			if (condition.call())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out; windows showing: " + showing());
	}

	private static String showing()
	{
		StringBuilder s = new StringBuilder();
		// For each showing dialog, appends its title and, when the dialog holds a JOptionPane,
		// that pane's message.
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing())
			{
				s.append('[').append(((JDialog) window).getTitle());
				JOptionPane pane = find((Container) window, JOptionPane.class, null);
				if (pane != null)
					s.append(": ").append(pane.getMessage());
				s.append(']');
			}
		return s.toString();
	}

	/** The showing dialog with this title (waits for it). */
	private static JDialog dialog(String title) throws Exception
	{
		final JDialog[] found = new JDialog[1];
		// When several showing dialogs share the title, the last one in Window.getWindows order is
		// kept.
		waitUntil(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle()))
					found[0] = (JDialog) window;
			return found[0] != null;
		});
		return found[0];
	}

	/** Clicks the button (or the button of an action) with this text in the window. */
	private static void click(Container window, String text) throws Exception
	{
		// Waits until the button exists and is enabled, then looks it up again and clicks it later
		// on the Swing thread. A click may open another dialog that would block this thread.
		waitUntil(() -> {
			AbstractButton button = find(window, AbstractButton.class, text);
			return button != null && button.isEnabled();
		});
		AbstractButton button = find(window, AbstractButton.class, text);
		SwingUtilities.invokeLater(button::doClick);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> T find(Container container, Class<T> type, String text)
	{
		for (Component c : container.getComponents())
		{
			// Searches depth first and returns the first match. A match by text casts the
			// component to AbstractButton, so text may be given only when type is a button type. A
			// button matches either on its own text or on its action's NAME.
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())
					|| (((AbstractButton) c).getAction() != null && text.equals(((AbstractButton) c).getAction().getValue(Action.NAME)))))
				return (T) c;
			if (c instanceof Container)
			{
				T t = find((Container) c, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	private static JTextField field(Object dialog, String name)
	{
		try
		{
			// getDeclaredField looks only at the dialog's own class, so the field must be declared
			// there and not in a superclass.
			java.lang.reflect.Field field = dialog.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (JTextField) field.get(dialog);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}
}
