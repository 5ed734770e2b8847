/*
 * Runs box-office sales end to end against the database. setUp seeds a partner with a credit
 * customer and a settlement condition, and a hall version with two rows of six seats. It adds one
 * named show per test plus one show without seats, then logs a seller in. Each test takes its show
 * by name and fills the shared ShoppingBasket. It then sells through SellAction, doTransaction,
 * the payment dialog or the terminal client, and checks tickets, payments, purchase and settlement
 * rows, counters and sete_salg statuses. Windows a sale opens are answered from the test thread
 * through the showing and find helpers. After each test, the basket is emptied and cash payment
 * and door sale are set back.
 */
package com.dx.ebillett.seats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.CategoryListener;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.actions.CashPaymentAction;
import com.dx.ebillett.seats.actions.LastPaymentCardAction;
import com.dx.ebillett.seats.actions.RollbackAction;
import com.dx.ebillett.seats.actions.SellAction;
import com.dx.ebillett.seats.gui.ShowList;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Selling at the box office through the basket and the sale window's actions: a partner of its own
 * with a hall of two rows of six seats (row A before row B) and a show for each test.
 */
class ShoppingBasketTest
{
	/**
	 * The prefix is unique to the run (at most eight digits from nanoTime), so names of separate
	 * runs do not collide.
	 */
	private static final String PREFIX = "salgtest" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;
	private static long versionID;
	private static long rowA;
	private static long rowB;
	/**
	 * seatIDs lists row A's seats 1 to 6, then row B's seats 1 to 6. Indexes 2 and 3 are therefore
	 * row A's seats 3 and 4.
	 */
	private static final List<Long> seatIDs = new ArrayList<Long>();
	/**
	 * Show ids keyed by the name given to createShow.
	 */
	private static final Map<String, Long> shows = new HashMap<String, Long>();
	private static long kundeID;
	private static ShoppingBasket basket;

	@BeforeAll
	static void setUp() throws Exception
	{
		// dx.settings is pointed at a new temporary file only when no path was given.
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", java.io.File.createTempFile("salgtest", ".properties").getPath());
		LoadingPage.setSilent(true);
		Setup.initialize();
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		Database.execute("insert into ixusers (p_id, username, auth_level, password, ebillett) values (?, ?, 3, ?, 1)",
				partnerID, PREFIX + "seller", BCrypt.hashpw("secret", BCrypt.gensalt()));
		// The base fee is 3 per ticket; the cash test expects it back as base_fee_int 900 for
		// three tickets.
		Database.execute("insert into settlement_condition (partner_id, type, valid_from, base_fee) values (?, 'culture', '2000-01-01', 3)", partnerID);
		// This customer has kreditt set to 1 and is the one the credit sale books.
		kundeID = Database.execute("insert into kunde (p_id, navn, telefon, kreditt) values (?, 'Kari Kreditt', '99999999', 1)", partnerID);
		long salID = Database.execute("insert into Sal (p_id, navn) values (?, 'Storsalen')", partnerID);
		versionID = Database.execute("insert into salversjon (sal_id, description) values (?, 'Standard')", salID);
		long sectionID = Database.execute("insert into Seksjon (sal_versjon_id, description) values (?, 'Parkett')", versionID);
		rowA = Database.execute("insert into Seatgroup (name, priority) values ('Rad A', 1)");
		rowB = Database.execute("insert into Seatgroup (name, priority) values ('Rad B', 2)");
		// Row A lies at y 10 and row B at y 30; x is 12 times the seat number.
		for (long group : new long[] { rowA, rowB })
			for (int number = 1; number <= 6; number++)
				seatIDs.add(Database.execute("insert into Sete (seksjon_id, group_id, number, x, y) values (?, ?, ?, ?, ?)",
						sectionID, group, number, 12 * number, group == rowA ? 10 : 30));
		for (String name : new String[] { "cash", "best", "rollback", "card", "approved", "credit", "edit", "mixed", "lastcard", "map", "ore", "rowmove", "rank" })
			shows.put(name, createShow(name, true));
		// The unseated show has hall version 0 and gets no sete_salg rows, so it sells by category
		// count only.
		shows.put("unseated", createShow("unseated", false));
		// Seats 3 and 4 of row A are sold already for this show.
		Database.execute("update sete_salg set status = 3 where show_id = ? and sete_id in (?, ?)", shows.get("best"), seatIDs.get(2), seatIDs.get(3));

		// A price with hundredths that the float price holds only as 199.89999...
		Database.execute("update ixshow_prices set price = 199.90 where show_id = ? and mnemonic = 'V'", shows.get("ore"));

		SectionInternalModel.initialize();
		InternalModel.initialize(true);
		CashRegisterManager.getInstance();
		PaymentManager.getInstance();
		GenericAction.loadAction(SellAction.class);
		GenericAction.loadAction(RollbackAction.class);
		assertNotNull(Connection.getInstance().login(PREFIX + "seller", "secret"));
		basket = ShoppingBasket.getInstance();
	}

	private static long createShow(String name, boolean seated) throws Exception
	{
		long showID = Database.execute("insert into ixshow (p_id, tittel, dato, kl, ferdig_dato, ferdig_kl, seats, salversjon_id, kladd) "
				+ "values (?, ?, curdate() + interval 7 day, '19:00', curdate() + interval 7 day, '21:00', ?, ?, 0)",
				partnerID, PREFIX + name, seated ? 2 : 1, seated ? versionID : 0);
		// 12 tickets are for sale, matching the 12 seats; the unseated test's limit depends on
		// this total.
		Database.execute("insert into ixshow_sale (ixshow_id, totalt_antall_for_salg, reservasjoner) values (?, 12, 1)", showID);
		// Each show gets two prices: Voksen at 200 under V with rank 1, and Barn at 100 under B
		// with rank 2.
		Database.execute("insert into ixshow_prices (show_id, stdprice_id, partner_id, text, rank, price, mnemonic) values (?, 1, ?, 'Voksen', 1, 200, 'V')", showID, partnerID);
		Database.execute("insert into ixshow_prices (show_id, stdprice_id, partner_id, text, rank, price, mnemonic) values (?, 2, ?, 'Barn', 2, 100, 'B')", showID, partnerID);
		if (seated)
			for (long seatID : seatIDs)
				Database.execute("insert into sete_salg (sete_id, show_id, status) values (?, ?, 0)", seatID, showID);
		return showID;
	}

	@AfterEach
	void emptyBasket()
	{
		// Tests change the payment method and dorsalg, so both are set back here along with the
		// basket.
		basket.deleteAllRows();
		PaymentManager.getInstance().setCurrentPaymentMethod(Payment.PaymentMethod.CASH);
		Settings.getInstance().setValue("dorsalg", true);
	}

	@AfterAll
	static void logout()
	{
		Connection.getInstance().disconnect(false);
	}

	private static Show show(String name)
	{
		return InternalModel.getInstance().getShow(shows.get(name));
	}

	private static Category category(Show show, char mnemonic)
	{
		return SeatUtil.getCategoryByMnemonic(show, mnemonic);
	}

	/** The seats in the basket. */
	private static List<Seat> seats()
	{
		ArrayList<Seat> seats = new ArrayList<Seat>();
		// Goes over each show in the basket and collects the hall's seats the basket holds for it,
		// in the model's order.
		for (Show show : basket.getShows())
			for (Seat seat : SectionInternalModel.getInstance().getSeats(SectionInternalModel.getInstance().getSalVersjon(show)))
				if (basket.contains(show, seat))
					seats.add(seat);
		return seats;
	}

	private static int status(long showID, Seat seat) throws Exception
	{
		return Database.count("select status from sete_salg where show_id = ? and sete_id = ?", showID, seat.getId());
	}

	/** Runs the sale window's Sell action and waits for the sale to complete. */
	private static void sell() throws Exception
	{
		sell(() -> {});
	}

	/** What the seller does while a sale runs. */
	private interface Seller
	{
		void run() throws Exception;
	}

	/** The same, with what the seller does while the sale runs. */
	private static void sell(Seller seller) throws Exception
	{
		// The listener is added before the sale starts, so the completion cannot be missed. Only
		// transactionCompleted opens the latch; after a rollback the await times out instead.
		final CountDownLatch done = new CountDownLatch(1);
		TransactionListener listener = new TransactionListener()
		{
			public void transactionCompleted(int total)
			{
				done.countDown();
			}

			public void transactionRolledBack()
			{
			}
		};
		basket.addTransactionListener(listener);
		SellAction sell = GenericAction.loadAction(SellAction.class);
		// The action must already be enabled, so a basket in the wrong state fails here rather
		// than after the 20-second wait.
		assertTrue(sell.isEnabled());
		sell.actionPerformed(null);
		// seller.run works on the test thread while the sale is under way, for example to answer
		// the terminal dialog.
		seller.run();
		assertTrue(done.await(20, TimeUnit.SECONDS), "the sale did not complete");
	}

	@Test
	void cashSaleSellsTheSeatsWritesTicketsAndPaymentAndMovesTheCounters() throws Exception
	{
		Show show = show("cash");
		basket.update(show, 3);
		List<Seat> seats = seats();
		assertEquals(3, seats.size());
		// In the basket each seat has status 2; after the sale each must be 3.
		for (Seat seat : seats)
			assertEquals(2, status(show.getShowID(), seat), "in the basket the seat is locked");
		GenericAction.loadAction(CashPaymentAction.class).actionPerformed(null);
		// dorsalg is set on again after the payment action, so this sale is a door sale.
		Settings.getInstance().setValue("dorsalg", true);

		sell();

		assertEquals(0, basket.getRowCount());
		for (Seat seat : seats)
			assertEquals(3, status(show.getShowID(), seat));
		long transID = basket.getLastTransaction().getID();
		// Worked sums: 3 seats × 200 = 600, as the transaction total and as one cash payment
		// (betaling_type 1). The purchase and settlement tables keep hundredths, so 200 is 20000,
		// 600 is 60000, and the base fee 3 × 3 tickets = 9 is 900.
		assertEquals(600, Database.count("select totalt from eb_transaksjoner where id = ? and p_id = ?", transID, partnerID));
		assertEquals(1, Database.count("select count(*) from eb_betaling where trans_id = ? and betaling_type = 1 and belop = 600", transID));
		assertEquals(3, Database.count("select count(*) from ixshow_tickets where show_id = ? and transaksjons_id = ? and price = 200 and antall = 1", show.getShowID(), transID));
		assertEquals(3, Database.count("select count(distinct sete_id) from ixshow_tickets where show_id = ?", show.getShowID()));
		// Door sale: the tickets are let in at once instead of printed.
		assertEquals(3, Database.count("select count(*) from ixshow_tickets where show_id = ? and used = 1", show.getShowID()));
		assertEquals(1, Database.count("select count(*) from purchase_item where show_id = ? and count = 3 and item_price_int = 20000", show.getShowID()));
		assertEquals(1, Database.count("select count(*) from payment_transaction p join settlement s on s.payment_transaction_id = p.id "
				+ "where p.purchase_id = (select purchase_id from purchase_item where show_id = ?) and p.amount_int = 60000 and p.payment_type = 'cash' and s.count = 3 and s.base_fee_int = 900", show.getShowID()));
		assertEquals(3, Database.count("select solgt_antall from ixshow_sale where ixshow_id = ?", show.getShowID()));
		assertEquals(3, show.getSolgt(), "the show's details show the sale at once");
		assertEquals(3, Database.count("select count(*) from sete_log where show_id = ? and status = 3", show.getShowID()));

		// Without door sale the tickets go to the printer; with none answering, the sale stands
		// and the seller is told the tickets were not printed.
		Settings.getInstance().setValue("dorsalg", false);
		// One more seat is sold with door sale off. solgt_antall still goes from 3 to 4, and the
		// new ticket stays unused (used = 0).
		basket.update(show, 1);
		Exception e = assertThrows(Exception.class, () -> basket.doTransaction());
		assertTrue(e.getMessage().contains("ikke skrevet ut"), e.getMessage());
		assertEquals(4, Database.count("select solgt_antall from ixshow_sale where ixshow_id = ?", show.getShowID()));
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where show_id = ? and used = 0", show.getShowID()));
	}

	@Test
	void bestAvailablePicksAdjacentSeatsAndTypingAgainKeepsThem() throws Exception
	{
		Show show = show("best");
		// Row A has no three free side by side (3 and 4 are sold), so row B is taken.
		basket.update(show, 3);
		List<Seat> seats = seats();
		assertEquals(3, seats.size());
		List<Integer> numbers = new ArrayList<Integer>();
		for (Seat seat : seats)
		{
			assertEquals(rowB, seat.getGroupID());
			numbers.add(seat.getNumber());
		}
		java.util.Collections.sort(numbers);
		// Three adjacent seats span two numbers from first to last once sorted, for example 1, 2,
		// 3 or 4, 5, 6.
		assertEquals(numbers.get(0) + 2, (int) numbers.get(2), "adjacent: " + numbers);
		// Column 4 of the basket shows the seat range as Rad B, Sete first-last.
		assertEquals("Rad B, Sete " + numbers.get(0) + "-" + numbers.get(2), basket.getValueAt(0, 4));

		// Two fit in row A, the better row; the seats of row B are given back.
		basket.update(show, 2);
		List<Seat> two = seats();
		assertEquals(2, two.size());
		assertEquals(rowA, two.get(0).getGroupID());
		for (Seat seat : seats)
			assertEquals(0, status(show.getShowID(), seat));

		// A count of 0 removes the row and frees its seats.
		basket.update(show, 0);
		assertEquals(0, basket.getRowCount());
		for (Seat seat : two)
			assertEquals(0, status(show.getShowID(), seat));
	}

	@Test
	void rollbackReturnsTheSeatsAndRefunds() throws Exception
	{
		Show show = show("rollback");
		RollbackAction rollback = GenericAction.loadAction(RollbackAction.class);
		// Two Barn tickets at 100 each, so the refund below totals -200.
		basket.update(category(show, 'B'), 2);
		List<Seat> seats = seats();
		sell();
		assertTrue(rollback.isEnabled());
		long transID = basket.getLastTransaction().getID();

		// Rollback writes a refund transaction whose ref_id points at the sale. The sold tickets
		// get status 'A', the refund tickets sum to -2, and the refund and its cash payment are
		// each -200.
		basket.rollbackLastTransaction();

		// With no last transaction left, the action is disabled and a second rollback throws.
		assertFalse(rollback.isEnabled());
		assertNull(basket.getLastTransaction());
		for (Seat seat : seats)
			assertEquals(0, status(show.getShowID(), seat));
		assertEquals(2, Database.count("select count(*) from ixshow_tickets where transaksjons_id = ? and status = 'A'", transID));
		assertEquals(-2, Database.count("select sum(antall) from ixshow_tickets where show_id = ? and ref_id > 0", show.getShowID()));
		assertEquals(-200, Database.count("select totalt from eb_transaksjoner where ref_id = ?", transID));
		assertEquals(-200, Database.count("select b.belop from eb_betaling b join eb_transaksjoner t on b.trans_id = t.id where t.ref_id = ? and b.betaling_type = 1", transID));
		assertEquals(0, Database.count("select solgt_antall from ixshow_sale where ixshow_id = ?", show.getShowID()));
		assertThrows(Exception.class, () -> basket.rollbackLastTransaction());
	}

	@Test
	void cardSaleTheTerminalCancelsSellsNothing() throws Exception
	{
		Show show = show("card");
		basket.update(show, 2);
		List<Seat> seats = seats();
		PaymentManager.getInstance().setCurrentPaymentMethod(Payment.PaymentMethod.CARD);
		int lastTransaction = Database.count("select ifnull(max(id), 0) from eb_transaksjoner");
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		// doTransaction does not return while the terminal dialog is open, so it runs on its own
		// thread. Any exception is kept and checked after the join.
		Thread sale = new Thread(() -> {
			try
			{
				basket.doTransaction();
			}
			catch (Exception e)
			{
				failure.set(e);
			}
		});
		sale.start();
		// The terminal dialog asks the seller to start the payment; no card is presented.
		JButton pay = null;
		// Polls up to 100 times at 100 ms, about 10 seconds, for the DXPosClient window and its
		// pay button.
		for (int i = 0; i < 100 && pay == null; i++)
		{
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window instanceof DXPosClient && window.isShowing())
					pay = findButton(window, "Utf\u00f8r betaling");
		}
		assertNotNull(pay, "no card terminal dialog");
		final JButton button = pay;
		// Pressing pay with no card presented ends without a sale; doTransaction then returns
		// without throwing.
		SwingUtilities.invokeAndWait(() -> button.doClick());
		sale.join(20000);
		assertFalse(sale.isAlive());
		assertNull(failure.get());

		// Nothing is written past the highest transaction id read before the sale. The basket row
		// and its locked seats (status 2) remain.
		assertEquals(0, Database.count("select count(*) from eb_transaksjoner where id > ? and p_id = ?", lastTransaction, partnerID));
		assertEquals(0, Database.count("select count(*) from eb_betaling where trans_id > ?", lastTransaction));
		assertEquals(0, Database.count("select count(*) from ixshow_tickets where show_id = ?", show.getShowID()));
		assertEquals(0, Database.count("select solgt_antall from ixshow_sale where ixshow_id = ?", show.getShowID()));
		assertEquals(1, basket.getRowCount());
		for (Seat seat : seats)
			assertEquals(2, status(show.getShowID(), seat), "the seats stay in the basket");
	}

	@Test
	void approvedCardSaleWithCashBackMakesItsTicketsAndPayments() throws Exception
	{
		Show show = show("approved");
		basket.update(show, 1);
		PaymentManager.getInstance().setCurrentPaymentMethod(Payment.PaymentMethod.CARD);
		// The next purchase is approved with this card number and issuer 3, which the payment rows
		// are then checked for.
		DXPosLib.approveNextPurchase("4925000000001234", 3);
		sell(() -> {
			// The seller adds 50 kr cash-back and starts the payment; the terminal approves.
			DXPosClient terminal = showing(DXPosClient.class, null);
			SwingUtilities.invokeAndWait(() -> {
				// The first NumberTextField of the terminal dialog takes the cash-back amount.
				find(terminal, com.dx.gui.NumberTextField.class).setText("50");
				findButton(terminal, "Utf\u00f8r betaling").doClick();
			});
			// No printer answers here: the seller closes the message about the bank receipt.
			javax.swing.JDialog message = showing(javax.swing.JDialog.class, "Feil");
			SwingUtilities.invokeAndWait(message::dispose);
		});

		long transID = basket.getLastTransaction().getID();
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where show_id = ? and transaksjons_id = ?", show.getShowID(), transID));
		// Worked amounts: 200 for the ticket plus 50 cash-back makes 250 on the card (type 2). The
		// 50 goes out as -50 cash (type 1) under the same card number.
		assertEquals(1, Database.count("select count(*) from eb_betaling where trans_id = ? and betaling_type = 2 and belop = 250 and card_no = '4925000000001234' and issuer_id = 3", transID));
		assertEquals(1, Database.count("select count(*) from eb_betaling where trans_id = ? and betaling_type = 1 and belop = -50 and card_no = '4925000000001234'", transID));
		assertEquals(1, Database.count("select solgt_antall from ixshow_sale where ixshow_id = ?", show.getShowID()));
	}

	@Test
	void cardSaleChargesTheTerminalThePriceWithItsOre() throws Exception
	{
		basket.update(show("ore"), 1);
		Settings.getInstance().setValue("dorsalg", true);
		PaymentManager.getInstance().setCurrentPaymentMethod(Payment.PaymentMethod.CARD);
		DXPosLib.approveNextPurchase("4925000000001234", 3);
		// The list is a CopyOnWriteArrayList because the listener adds to it on the Swing thread
		// while the test thread reads it.
		final List<Object> shown = new java.util.concurrent.CopyOnWriteArrayList<Object>();
		sell(() -> {
			// The dialog's message line shows what the terminal says, the amount it charges first.
			DXPosClient terminal = showing(DXPosClient.class, null);
			SwingUtilities.invokeAndWait(() -> {
				// The label showing Klar for betaling is watched from the start, and each later
				// text it shows is recorded.
				findLabel(terminal, "Klar for betaling").addPropertyChangeListener("text", e -> shown.add(e.getNewValue()));
				findButton(terminal, "Utf\u00f8r betaling").doClick();
			});
			javax.swing.JDialog message = showing(javax.swing.JDialog.class, "Feil");
			SwingUtilities.invokeAndWait(message::dispose);
		});
		// The amount must appear with a decimal comma and both øre digits, as 199,90.
		assertTrue(shown.contains("Bel\u00f8p 199,90 - sett inn kort"), shown.toString());
	}

	/** The showing window of the type (and title, unless null); waits for it. */
	private static <T extends Window> T showing(Class<T> type, String title) throws InterruptedException
	{
		// Polls 200 times at 100 ms, about 20 seconds. A title is compared only when one is given,
		// and then through java.awt.Dialog, so lookups by title are for dialogs.
		for (int i = 0; i < 200; i++)
		{
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing() && (title == null || title.equals(((java.awt.Dialog) window).getTitle())))
					return type.cast(window);
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + title);
	}

	/**
	 * Searches depth first in component order and returns the first component of the type, or
	 * null.
	 */
	private static <T extends java.awt.Component> T find(java.awt.Container container, Class<T> type)
	{
		for (java.awt.Component c : container.getComponents())
		{
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof java.awt.Container)
			{
				T t = find((java.awt.Container) c, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/**
	 * Searches depth first for a label whose current text equals the given text.
	 */
	private static javax.swing.JLabel findLabel(java.awt.Container container, String text)
	{
		for (java.awt.Component c : container.getComponents())
		{
			if (c instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) c).getText()))
				return (javax.swing.JLabel) c;
			if (c instanceof java.awt.Container)
			{
				javax.swing.JLabel l = findLabel((java.awt.Container) c, text);
				if (l != null)
					return l;
			}
		}
		return null;
	}

	/**
	 * Searches depth first for a JButton whose own text equals the given text; action names are
	 * not looked at.
	 */
	private static JButton findButton(java.awt.Container container, String text)
	{
		for (java.awt.Component c : container.getComponents())
		{
			if (c instanceof JButton && text.equals(((JButton) c).getText()))
				return (JButton) c;
			if (c instanceof java.awt.Container)
			{
				JButton b = findButton((java.awt.Container) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	void creditSaleBooksTheCustomer() throws Exception
	{
		Show show = show("credit");
		basket.update(show, 2);
		PaymentManager.getInstance().setCurrentPaymentMethod(Payment.PaymentMethod.CREDIT);
		// A credit sale without a customer fails before anything is sold, with a message that
		// mentions kunde.
		Exception e = assertThrows(Exception.class, () -> basket.doTransaction());
		assertTrue(e.getMessage().contains("kunde"));

		// What the credit action does once a customer is picked.
		Kunde kunde = DataObject.loadSingle(Kunde.class, "select * from kunde where id = ?", kundeID);
		PaymentManager.getInstance().setCurrentPaymentMethod(Payment.PaymentMethod.CREDIT);
		basket.setCustomer(kunde);
		sell();

		long transID = basket.getLastTransaction().getID();
		// Both tickets carry the customer, and one credit payment (type 3) of 2 × 200 = 400 is
		// written.
		assertEquals(2, Database.count("select count(*) from ixshow_tickets where transaksjons_id = ? and kunde_id = ?", transID, kundeID));
		assertEquals(1, Database.count("select count(*) from eb_betaling where trans_id = ? and betaling_type = 3 and belop = 400", transID));
		// After the credit sale, the current payment method is back to cash.
		assertEquals(Payment.PaymentMethod.CASH, paymentMethodAfterSale());
	}

	private static Payment.PaymentMethod paymentMethodAfterSale()
	{
		// Compares the current method with the cash method by identity. Returns CASH when they are
		// the same object and null otherwise, so any other method fails the assertEquals.
		return PaymentManager.getInstance().getCurrentPaymentMethod() == PaymentManager.getInstance().getPaymentMethod(Payment.PaymentMethod.CASH)
				? Payment.PaymentMethod.CASH : null;
	}

	@Test
	void pickingAndMovingSeatsOnTheSeatMap() throws Exception
	{
		Show show = show("map");
		final SectionGUI2[] map = new SectionGUI2[1];
		final javax.swing.JFrame[] frame = new javax.swing.JFrame[1];
		// The map sits in a visible 500 × 300 frame so its child is laid out with a size that the
		// drag can span.
		SwingUtilities.invokeAndWait(() -> {
			map[0] = new SectionGUI2(new ShowList(true));
			map[0].select(show);
			frame[0] = new javax.swing.JFrame();
			frame[0].add(map[0]);
			frame[0].setSize(500, 300);
			frame[0].setVisible(true);
		});
		try
		{
			// The second child of the SectionGUI2 receives the mouse events.
			java.awt.Component seatMap = map[0].getComponent(1);
			// A frame dragged over the whole map takes every free seat, a second one gives them back.
			drag(seatMap);
			// Waits up to 50 times at 100 ms for all 12 seats to land in the basket.
			for (int i = 0; i < 50 && seats().size() < 12; i++)
				Thread.sleep(100);
			assertEquals(12, seats().size());
			assertEquals(2, status(show.getShowID(), seats().get(0)));
			drag(seatMap);
			for (int i = 0; i < 50 && basket.getRowCount() > 0; i++)
				Thread.sleep(100);
			assertEquals(0, basket.getRowCount());

			// Alt and an arrow key move the seats one seat along the row.
			basket.update(show, 2);
			Seat first = seats().get(0);
			// move(show, 1, 0) shifts the basket's seats one seat along the row: the first seat's
			// number goes up by 1 and its old seat is freed. move(show, 0, 1) then shifts them
			// from row A to row B.
			assertTrue(basket.move(show, 1, 0));
			List<Seat> moved = seats();
			assertEquals(first.getNumber() + 1, moved.get(0).getNumber());
			assertEquals(0, status(show.getShowID(), first));
			assertTrue(basket.move(show, 0, 1));
			assertEquals(rowB, seats().get(0).getGroupID());
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}

	@Test
	void movingSeatsToTheNextRowKeepsTheirPlaceInTheRow() throws Exception
	{
		Show show = show("rowmove");
		// Seats 4 and 5 of row A are picked on the map, then moved as Alt+Down does.
		List<Seat> picked = new ArrayList<Seat>();
		// Row A's seats 4 and 5 are picked from the hall's seats by group and number.
		for (Seat seat : SectionInternalModel.getInstance().getSeats(SectionInternalModel.getInstance().getSalVersjon(show)))
			if (seat.getGroupID() == rowA && (seat.getNumber() == 4 || seat.getNumber() == 5))
				picked.add(seat);
		basket.toggleSeats(show, picked);
		assertTrue(basket.move(show, 0, 1));
		List<Integer> numbers = new ArrayList<Integer>();
		for (Seat seat : seats())
		{
			assertEquals(rowB, seat.getGroupID());
			numbers.add(seat.getNumber());
		}
		java.util.Collections.sort(numbers);
		// Moving to row B keeps the numbers 4 and 5.
		assertEquals(List.of(4, 5), numbers);
	}

	private static void drag(final java.awt.Component c) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// A press at (1, 1) and a release at (width - 2, height - 2) span the whole component;
			// no drag events are sent in between.
			long now = System.currentTimeMillis();
			c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_PRESSED, now, 0, 1, 1, 1, false, java.awt.event.MouseEvent.BUTTON1));
			c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_RELEASED, now, 0, c.getWidth() - 2, c.getHeight() - 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
		});
	}

	@Test
	void lastCashSaleIsChangedToCard() throws Exception
	{
		basket.update(show("lastcard"), 1);
		sell();
		long transID = basket.getLastTransaction().getID();
		// Acts on the last sale: its cash payment of 200 (type 1) becomes a card payment (type 2)
		// of 200.
		GenericAction.loadAction(LastPaymentCardAction.class).actionPerformed(null);
		assertEquals(1, Database.count("select count(*) from eb_betaling where trans_id = ? and betaling_type = 2 and belop = 200", transID));
		assertEquals(0, Database.count("select count(*) from eb_betaling where trans_id = ? and betaling_type = 1", transID));
	}

	@Test
	void unseatedSaleByCategory() throws Exception
	{
		Show show = show("unseated");
		Category adult = category(show, 'v');
		Category child = category(show, 'b');
		// update(category, n, true) sets the count of that category rather than adding to it, so 3
		// adults followed by 2 leaves 2.
		basket.update(adult, 3, true);
		basket.update(child, 1, true);
		basket.update(adult, 2, true);
		assertEquals(2, basket.getAntall(adult));
		assertEquals(1, basket.getAntall(child));
		sell();
		long transID = basket.getLastTransaction().getID();
		// Worked total: 2 × 200 + 1 × 100 = 500, over three tickets.
		assertEquals(500, Database.count("select totalt from eb_transaksjoner where id = ?", transID));
		assertEquals(3, Database.count("select count(*) from ixshow_tickets where show_id = ? and transaksjons_id = ?", show.getShowID(), transID));
		assertEquals(3, Database.count("select solgt_antall from ixshow_sale where ixshow_id = ?", show.getShowID()));

		// No more than the free tickets can be sold.
		basket.update(adult, 10, true);
		Exception e = assertThrows(Exception.class, () -> basket.doTransaction());
		assertTrue(e.getMessage().contains("ikke nok ledige"), e.getMessage());
	}

	@Test
	void aCategoryAnotherClientChangesGetsItsNewRankAndLetter() throws Exception
	{
		Show show = show("rank");
		Category child = category(show, 'b');
		CountDownLatch changed = new CountDownLatch(1);
		// Only a change to the Barn category counts the latch down; the other events are ignored.
		CategoryListener listener = new CategoryListener()
		{
			public void categoryAdded(Show s, Category c)
			{
			}

			public void categoryChanged(Show s, Category c)
			{
				if (c.equals(child))
					changed.countDown();
			}

			public void categoryRemoved(Show s, Category c)
			{
			}
		};
		InternalModel.getInstance().addCategoryListener(listener);
		try
		{
			// Written straight to the database, as another client does; the program's watcher reads it.
			Database.execute("update ixshow_prices set rank = 5, mnemonic = 'K' where price_id = ?", child.getPriceID());
			assertTrue(changed.await(20, TimeUnit.SECONDS), "the change was not reported");
		}
		finally
		{
			InternalModel.getInstance().removeCategoryListener(listener);
		}
		// The same Category object is updated in place and is now found under the lower-case
		// letter k.
		assertEquals(5, child.getRank());
		assertSame(child, category(show, 'k'));
	}

	@Test
	void editingTheBasket() throws Exception
	{
		Show show = show("edit");
		basket.update(show, 4);
		// breakSelectedRow(2) splits the selected row of four seats into rows of 2 and 2.
		basket.setSelectedRows(new int[] { 0 });
		basket.breakSelectedRow(2);
		assertEquals(2, basket.getRowCount());
		assertEquals(2, basket.getAntall(0));
		assertEquals(2, basket.getAntall(1));

		// A category letter on a selected row changes that row only.
		Category child = category(show, 'b');
		basket.changeCategory(1, child);
		assertEquals(child, basket.getCategory(1));
		assertFalse(basket.isSameCategory(new int[] { 0, 1 }));
		// Row prices are totals: 2 × 200 = 400 for Voksen and 2 × 100 = 200 for Barn.
		assertEquals(400, (int) basket.getPrice(0));
		assertEquals(200, (int) basket.getPrice(1));
		// The show-wide overload puts every row back on Voksen. Both rows then have the same
		// category, so join can merge them into one row of four.
		basket.changeCategory(show, category(show, 'v'));
		assertTrue(basket.isSameCategory(new int[] { 0, 1 }));
		basket.join(new int[] { 0, 1 });
		assertEquals(1, basket.getRowCount());
		assertEquals(4, basket.getAntall(0));

		List<Seat> seats = seats();
		basket.deleteRows(new int[] { 0 });
		assertEquals(0, basket.getRowCount());
		for (Seat seat : seats)
			assertEquals(0, status(show.getShowID(), seat), "a deleted row gives its seats back");
	}

	@Test
	void mixedPaymentSellsTheTicketsItsRowsChoose() throws Exception
	{
		Show show = show("mixed");
		basket.update(show, 2);
		// displayDialog may not return while the dialog shows, so it runs later on the Swing
		// thread. The test thread polls for the dialog for up to about 10 seconds.
		SwingUtilities.invokeLater(() -> new ComplexTransactionDialog().displayDialog());
		ComplexTransactionDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++)
		{
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window instanceof ComplexTransactionDialog && window.isShowing())
					dialog = (ComplexTransactionDialog) window;
		}
		assertNotNull(dialog, "no payment dialog");
		final javax.swing.JTable table = findTable(dialog);
		final JButton pay = findButton(dialog, "Betal");
		final CountDownLatch done = new CountDownLatch(1);
		basket.addTransactionListener(new TransactionListener()
		{
			public void transactionCompleted(int total)
			{
				done.countDown();
			}

			public void transactionRolledBack()
			{
			}
		});
		// The first ticket is paid in cash, the second is left.
		SwingUtilities.invokeAndWait(() -> {
			// Setting column 4 true on row 0 chooses the first ticket before Betal is pressed.
			table.getModel().setValueAt(Boolean.TRUE, 0, 4);
			pay.doClick();
		});
		assertTrue(done.await(20, TimeUnit.SECONDS), "the sale did not complete");
		long transID = basket.getLastTransaction().getID();
		// Only the chosen ticket is sold: one cash payment of 200 and one ticket. The basket is
		// left with one row of one seat.
		assertEquals(1, Database.count("select count(*) from eb_betaling where trans_id = ? and betaling_type = 1 and belop = 200", transID));
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where show_id = ?", show.getShowID()));
		for (int i = 0; i < 50 && basket.getRowCount() != 1; i++)
			Thread.sleep(100);
		assertEquals(1, basket.getRowCount());
		assertEquals(1, basket.getAntall(0));
	}

	/**
	 * Searches depth first and returns the first JTable found, or null.
	 */
	private static javax.swing.JTable findTable(java.awt.Container container)
	{
		for (java.awt.Component c : container.getComponents())
		{
			if (c instanceof javax.swing.JTable)
				return (javax.swing.JTable) c;
			if (c instanceof java.awt.Container)
			{
				javax.swing.JTable t = findTable((java.awt.Container) c);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
