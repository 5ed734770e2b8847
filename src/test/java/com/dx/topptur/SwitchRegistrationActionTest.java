/*
 * Tests a ticket transfer. One person's ticket is sold through the shared basket and its punch
 * card is printed. The transfer action then runs for that person. The test finds the action's
 * dialog among the showing windows, selects the other person's row by last name and clicks OK. It
 * then waits for the second print and checks that the same ticket id now belongs to the new person
 * under their name.
 */
package com.dx.topptur;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.models.Category;
import com.dx.efestival.model.Person;
import com.dx.gui.SearchAndSortTable;

import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Transferring a ticket: the ticket moves to the person picked in the dialog, with that
 * person's details, and its punch card is printed again for the new holder.
 */
class SwitchRegistrationActionTest {

	@Test
	void transferMovesTicketToPickedPerson() throws Exception {
		TopTour.start();
		Person from = TopTour.person("Anne", TopTour.PREFIX + "fra", "1970-07-07");
		Person to = TopTour.person("Bjorn", TopTour.PREFIX + "til", "1971-08-08");
		// Sold at the counter first, so the punch card printer is already open when the transfer prints.
		TopTourShoppingBasket basket = TopTourShoppingBasket.getInstance();
		// The category is the price row TopTour.start created for the tour.
		Category category = DataObject.loadSingle(Category.class, "select * from ixshow_prices where price_id = ?", TopTour.priceID);
		SwingUtilities.invokeAndWait(() -> basket.add(from, category));
		// doTransaction is only called once the basket reports the added row valid for sale.
		TopTour.waitFor(basket::isValidForSale);
		basket.doTransaction();
		TopTour.waitFor(() -> printed(from));
		// Database.count returns the first column of the query, here used to read the ticket id as
		// a number.
		long ticketID = Database.count("select ticket_id from ixshow_tickets where show_id = ? and person_id = ?", TopTour.showID, from.getId());
		SwitchRegistrationAction action = new SwitchRegistrationAction();
		action.setPerson(from);
		// invokeLater leaves the test thread free to look for the dialog while the action runs on
		// the event thread.
		SwingUtilities.invokeLater(() -> action.actionPerformed(null));

		JDialog[] dialog = new JDialog[1];
		TopTour.waitFor(() -> {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window.getClass().getName().endsWith("SwitchRegistrationAction$Dialog"))
					dialog[0] = (JDialog) window;
			return dialog[0] != null;
		});
		SearchAndSortTable table = TopTour.field(dialog[0], "table");
		// More than one row means the person list has loaded beyond a single entry.
		TopTour.waitFor(() -> table.getRowCount() > 1);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < table.getRowCount(); i++)
				if (to.getLastName().equals(table.getValueAt(i, 1)))
					table.setRowSelectionInterval(i, i);
			((JButton) TopTour.field(dialog[0], "btnOK")).doClick();
		});

		TopTour.waitFor(() -> printed(to));
		// The ticket id is unchanged while person_id and deltaker_navn now belong to the picked
		// person.
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where ticket_id = ? and person_id = ? and deltaker_navn = ?",
				ticketID, to.getId(), to.getName()));
	}

	private static boolean printed(Person person) {
		try {
			// True once the printer output holds the name in upper case; any read failure returns
			// false so waitFor keeps polling.
			return new String(Files.readAllBytes(TopTour.printed.toPath()), StandardCharsets.ISO_8859_1).contains(person.getName().toUpperCase());
		} catch (Exception e) {
			return false;
		}
	}


	@AfterAll
	static void cleanUp() throws Exception {
		TopTour.cleanUp();
	}
}
