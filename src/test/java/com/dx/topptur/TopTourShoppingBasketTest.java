/*
 * Tests the shared basket singleton and the price's category, both loaded once for the class. One
 * test sells a ticket and checks the ticket row, the sold count and the printed punch card, then
 * adds a second ticket for the same person. Another registers at the kiosk and fetches the
 * registration by the reference number in the closing message. A third loads a two-person
 * registration and checks that only the person entered with a school carries it. Each test removes
 * the rows it left in the basket, so the next one starts empty.
 */
package com.dx.topptur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.models.Category;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.gui.DXAbstractTableModel;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The counter's sale and the kiosk registration fetched by its reference number,
 * each participant with their own school.
 */
class TopTourShoppingBasketTest {
	/**
	 * A singleton, so rows left here would also be seen by other tests in the same JVM.
	 */
	private static TopTourShoppingBasket basket;
	private static Category category;

	@BeforeAll
	static void setUp() throws Exception {
		TopTour.start();
		basket = TopTourShoppingBasket.getInstance();
		category = DataObject.loadSingle(Category.class, "select * from ixshow_prices where price_id = ?", TopTour.priceID);
	}

	private static int tickets(Person person) throws Exception {
		return Database.count("select count(*) from ixshow_tickets where show_id = ? and person_id = ?", TopTour.showID, person.getId());
	}

	@Test
	void soldTicketPrintsPunchCardAndSecondTicketIsRefused() throws Exception {
		Person person = TopTour.person("Kari", TopTour.PREFIX + "salg", "1990-05-05");
		// Added on the event thread; the sale runs only after the basket reports the row valid.
		SwingUtilities.invokeAndWait(() -> basket.add(person, category));
		TopTour.waitFor(basket::isValidForSale);
		basket.doTransaction();
		TopTour.waitFor(() -> basket.getModel().getRowCount() == 0);
		// The basket empties before the print and the sale count, which follow on the sale's thread.
		TopTour.waitFor(() -> {
			try {
				// Database.count returns the selected value, here the tour's sold count, which
				// must read 1 after this sale.
				return Database.count("select solgt_antall from ixshow_sale where ixshow_id = ?", TopTour.showID) == 1;
			} catch (Exception e) {
				return false;
			}
		});

		assertEquals(1, tickets(person));
		// The sold ticket is marked used and linked to both a transaction and a purchase item.
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where show_id = ? and person_id = ? and used and transaksjons_id > 0 and purchase_item_id > 0",
				TopTour.showID, person.getId()));
		TopTour.waitFor(() -> {
			try {
				return new String(Files.readAllBytes(TopTour.printed.toPath()), StandardCharsets.ISO_8859_1).contains(("Kari " + TopTour.PREFIX + "salg").toUpperCase());
			} catch (Exception e) {
				return false;
			}
		});

		// A second ticket for the same person and tour makes the row show "FAILED" in column 0 and
		// blocks the sale.
		SwingUtilities.invokeAndWait(() -> basket.add(person, category));
		TopTour.waitFor(() -> "FAILED".equals(String.valueOf(basket.getModel().getValueAt(0, 0))));
		assertFalse(basket.isValidForSale());
		// The refused row is removed so the basket is empty for the next test.
		SwingUtilities.invokeAndWait(basket::removeLast);
	}

	@Test
	void kioskRegistrationIsFetchedByReferenceNumber() throws Exception {
		Person person = TopTour.person("Ola", TopTour.PREFIX + "kiosk", "2001-02-03");
		// The mobile number is saved before the kiosk registration uses the person.
		person.setMobilePhone("4790000000");
		person.save();
		SelfRegisterEntry entry = new SelfRegisterEntry(person);
		entry.category = category;
		TopTourSelfRegister[] kiosk = new TopTourSelfRegister[1];
		SwingUtilities.invokeAndWait(() -> {
			kiosk[0] = new TopTourSelfRegister();
			// The kiosk is built and given the entry on the event thread.
			kiosk[0].register(entry);
		});
		Field panelField = TopTourSelfRegister.class.getDeclaredField("shoppingBasketPanel");
		panelField.setAccessible(true);
		Field button = SelfRegisterShoppingBasketPanel.class.getDeclaredField("btnDoIt");
		button.setAccessible(true);
		// Two reflection steps: the kiosk's private basket panel, then that panel's private
		// button.
		JButton btnDoIt = (JButton) button.get(panelField.get(kiosk[0]));
		SwingUtilities.invokeAndWait(btnDoIt::doClick);
		// The closing message holds the reference in bold; the first bold run of digits is taken,
		// so "<b>123</b>" gives 123.
		Matcher matcher = Pattern.compile("<b>(\\d+)</b>").matcher(TopTour.closeMessage());
		assertTrue(matcher.find());
		long reference = Long.parseLong(matcher.group(1));
		// The reference must point to a registration for this tour with a detail row for this
		// person and price.
		assertEquals(1, Database.count("select count(*) from paamelding, paamelding_detaljer where referanse_nr = ? and frs_id = ? "
				+ "and paamelding_detaljer.paamelding_id = paamelding.id and person_id = ? and price_id = ?", reference, TopTour.showID, person.getId(), TopTour.priceID));

		Registration found = DataObject.loadSingle(Registration.class, "select * from paamelding where referanse_nr = ? and frs_id = ?", reference, TopTour.showID);
		// load fills the model later, so the test waits for the single row before checking it.
		basket.load(found);
		TopTour.waitFor(() -> basket.getModel().getRowCount() == 1);
		assertTrue(basket.contains(person));
		SwingUtilities.invokeAndWait(basket::removeLast);
	}

	@Test
	void registrationOfSeveralIsFetchedWithEachParticipantsSchool() throws Exception {
		Person first = TopTour.person("Eva", TopTour.PREFIX + "elev", "2010-01-01");
		Person second = TopTour.person("Jon", TopTour.PREFIX + "elev", "2010-02-02");
		long school = Database.execute("insert into leverandor (partner_id, navn) values (?, 'Skolen')", TopTour.partnerID);
		// A registration for two participants of this tour, with a fixed reference number.
		long registration = Database.execute("insert into paamelding (referanse_nr, partner_id, frs_id, antall) values (4711, ?, ?, 2)", TopTour.partnerID, TopTour.showID);
		// The later person signed up first, with the school.
		Database.execute("insert into paamelding_detaljer (paamelding_id, person_id, price_id, leverandor_id) values (?, ?, ?, ?)", registration, second.getId(), TopTour.priceID, school);
		// The first person's detail row has no supplier.
		Database.execute("insert into paamelding_detaljer (paamelding_id, person_id, price_id) values (?, ?, ?)", registration, first.getId(), TopTour.priceID);

		basket.load(DataObject.loadSingle(Registration.class, "select * from paamelding where id = ?", registration));
		TopTour.waitFor(() -> basket.getModel().getRowCount() == 2);
		for (int row = 0; row < 2; row++) {
			Object entry = ((DXAbstractTableModel<?>) basket.getModel()).get(row);
			Supplier supplier = TopTour.field(entry, "supplier");
			// Row order is not assumed: every row must carry the school exactly when its person is
			// the one entered with it.
			assertEquals(((Person) TopTour.field(entry, "person")).getId() == second.getId(), supplier != null && supplier.getId() == school);
		}
		// Both loaded rows are removed, one call per row, leaving the basket empty.
		SwingUtilities.invokeAndWait(basket::removeLast);
		SwingUtilities.invokeAndWait(basket::removeLast);
	}

	@AfterAll
	static void cleanUp() throws Exception {
		TopTour.cleanUp();
	}
}
