/*
 * Books resources in eKultur in two ways and checks the stored ressurs_booking rows. One way is
 * the order manager's first action fired with Ctrl, which shows ResourceDialogPane in an option
 * pane. The other is ResourceSelecterModel and ResourceSelecterTable working on an order directly.
 * Each test seeds resources with price elements and orders, drives the booking, and reads rows
 * through price, count and raw queries. row finds a selector row by the name in column 1, and
 * polling it covers the model loading its rows after it is built.
 */
package com.dx.ekultur;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static com.dx.efestival.Festival.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dx.db.Database;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.PriceElement.PriceType;
import com.dx.efestival.Festival;
import com.dx.efestival.model.Resource;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Ctrl + "Ressurs" in the order manager: one resource booked through ResourceDialogPane, with the overbooking check; "Ressurs"
 * alone: resources booked and booked again unchanged in the selector.
 */
class ResourceBookingTest {

	@Test
	void bookingWithinTheNumberIsMadeAndAnOverlappingOverbookingIsRefused() throws Exception {
		long partnerID = Kultur.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		long groupID = insert("insert into ressurs_gruppe (partner_id, navn) values (?,?)", partnerID, PREFIX + "Lyd");
		// The resource's antall is 2, the most that may be booked over one period.
		long resourceID = insert("insert into ressurs (partner_id, ressurs_gruppe_id, navn, antall) values (?,?,?,2)", partnerID, groupID,
				PREFIX + "Mikrofon");
		long priceID = insert("insert into priselement (navn, fastpris) values (?, 500)", PREFIX + "Leie");
		insert("insert into priselement_ressurs (priselement_id, ressurs_id) values (?,?)", priceID, resourceID);
		// The orders overlap on 2 to 3 May, so together they would need more than the 2 available.
		Ordre first = Kultur.order("Konsert", f.parse("2033-05-01"), f.parse("2033-05-03"));
		Ordre second = Kultur.order("Teater", f.parse("2033-05-02"), f.parse("2033-05-04"));
		OrdreManager manager = new OrdreManager();

		// The first order takes both units.
		book(manager, first, 2);
		waitFor(() -> count(resourceID) == 1);
		try (ResultSet rs = Database.query("select ordre_id, antall, pris, pristype, priselement_id from ressurs_booking where ressurs_id = ?", resourceID)) {
			rs.next();
			assertEquals(first.getOrdreID(), rs.getLong(1));
			assertEquals(2, rs.getInt(2));
			// 1000 = 2 units × the element's fixed price 500, stored as type fast with that
			// element.
			assertEquals(1000f, rs.getFloat(3));
			assertEquals("fast", rs.getString(4));
			assertEquals(priceID, rs.getLong(5));
		}

		// One more unit in the overlap would make 3 of 2, so an overbooking warning is expected.
		// Answering no must leave the first booking as the only one.
		book(manager, second, 1);
		JOptionPane warning = Kultur.optionPane(p -> String.valueOf(p.getMessage()).contains("overbooket"));
		Kultur.answer(warning, JOptionPane.NO_OPTION);
		Festival.flush();
		// There is nothing to poll for when a row must stay absent, so the test sleeps briefly
		// before checking the count is still 1.
		Thread.sleep(500);
		assertEquals(1, count(resourceID));
	}

	@Test
	void resourceTickedInTheSelectorWithoutPriceIsBookedAtAFixedPriceForTheOrdersPeriod() throws Exception {
		long partnerID = Kultur.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		long groupID = insert("insert into ressurs_gruppe (partner_id, navn) values (?,?)", partnerID, PREFIX + "Scene");
		long resourceID = insert("insert into ressurs (partner_id, ressurs_gruppe_id, navn, antall) values (?,?,?,1)", partnerID, groupID,
				PREFIX + "Podium");
		insert("insert into ressurs (partner_id, navn, antall) values (?,?,1)", partnerID, PREFIX + "Uten gruppe");
		Ordre ordre = Kultur.order("Dans", f.parse("2033-09-01"), f.parse("2033-09-02"));
		// Built without a table; its rows arrive after construction, hence the wait.
		ResourceSelecterModel model = new ResourceSelecterModel(ordre);
		waitFor(() -> row(model, PREFIX + "Podium") >= 0);
		SwingUtilities.invokeAndWait(() -> {
			int row = row(model, PREFIX + "Podium");
			// Only the tick (column 0) and the price type (column 7) are set; no price element is
			// chosen in column 6.
			model.setValueAt(Boolean.TRUE, row, 0);
			model.setValueAt(PriceType.fast, row, 7);
		});
		model.save();
		// The booking takes the order's from and to dates and a count of 1.
		try (ResultSet rs = Database.query("select ordre_id, antall, pristype, fra, til from ressurs_booking where ressurs_id = ?", resourceID)) {
			rs.next();
			assertEquals(ordre.getOrdreID(), rs.getLong(1));
			assertEquals(1, rs.getInt(2));
			assertEquals("fast", rs.getString(3));
			assertEquals(f.parse("2033-09-01"), rs.getTimestamp(4));
			assertEquals(f.parse("2033-09-02"), rs.getTimestamp(5));
		}
	}

	@Test
	void dayPricedBookingSavedAgainInTheSelectorKeepsItsPriceOrWithItsTypeClearedBecomesFixed() throws Exception {
		long partnerID = Kultur.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		long groupID = insert("insert into ressurs_gruppe (partner_id, navn) values (?,?)", partnerID, PREFIX + "Lys");
		long resourceID = insert("insert into ressurs (partner_id, ressurs_gruppe_id, navn, antall) values (?,?,?,10)", partnerID, groupID,
				PREFIX + "Lampe");
		// Day price 1500; the resource has 10 units.
		long priceID = insert("insert into priselement (navn, dagpris) values (?, 1500)", PREFIX + "Dagleie");
		insert("insert into priselement_ressurs (priselement_id, ressurs_id) values (?,?)", priceID, resourceID);
		Ordre ordre = Kultur.order("Lysshow", f.parse("2033-10-01"), f.parse("2033-10-03"));
		ResourceSelecterModel model = new ResourceSelecterModel(ordre);
		waitFor(() -> row(model, PREFIX + "Lampe") >= 0);
		SwingUtilities.invokeAndWait(() -> {
			int row = row(model, PREFIX + "Lampe");
			model.setValueAt(Boolean.TRUE, row, 0);
			// Column 3 is the count, 3 here, and column 6 gets the resource's first and only price
			// element.
			model.setValueAt(3, row, 3);
			model.setValueAt(model.getPriceElements(((ResourceSelecterModel.Entry) model.get(row)).resource).get(0), row, 6);
			model.setValueAt(PriceType.dag, row, 7);
		});
		model.save();
		// 9000 = 3 units × 1500 × 2 days (1 to 3 October).
		assertEquals(9000f, price(resourceID));

		// A fresh model loads the saved booking and saves it untouched; the price must stay 9000,
		// not be recomputed into something else.
		ResourceSelecterModel again = new ResourceSelecterModel(ordre);
		waitFor(() -> row(again, PREFIX + "Lampe") >= 0);
		again.save();
		assertEquals(9000f, price(resourceID));

		// With its price type cleared, the booking is saved at a fixed price with its element.
		ResourceSelecterModel cleared = new ResourceSelecterModel(ordre);
		waitFor(() -> row(cleared, PREFIX + "Lampe") >= 0);
		// Only the price type is cleared in a third fresh model.
		SwingUtilities.invokeAndWait(() -> cleared.setValueAt(null, row(cleared, PREFIX + "Lampe"), 7));
		cleared.save();
		try (ResultSet rs = Database.query("select pristype, priselement_id from ressurs_booking where ressurs_id = ?", resourceID)) {
			rs.next();
			assertEquals("fast", rs.getString(1));
			assertEquals(priceID, rs.getLong(2));
		}
	}

	@Test
	void priceTypeComboInTheSelectorOffersTheTypesOfTheRowsOwnPriceElement() throws Exception {
		long partnerID = Kultur.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		long groupID = insert("insert into ressurs_gruppe (partner_id, navn) values (?,?)", partnerID, PREFIX + "Utstyr");
		// Two resources, one priced by a day element and one by a fixed element, so their
		// price-type choices differ.
		long tentID = insert("insert into ressurs (partner_id, ressurs_gruppe_id, navn, antall) values (?,?,?,5)", partnerID, groupID, PREFIX + "Telt");
		long stageID = insert("insert into ressurs (partner_id, ressurs_gruppe_id, navn, antall) values (?,?,?,5)", partnerID, groupID, PREFIX + "Rampe");
		long dayPriceID = insert("insert into priselement (navn, dagpris) values (?, 300)", PREFIX + "Teltleie");
		long fixedPriceID = insert("insert into priselement (navn, fastpris) values (?, 800)", PREFIX + "Rampeleie");
		insert("insert into priselement_ressurs (priselement_id, ressurs_id) values (?,?)", dayPriceID, tentID);
		insert("insert into priselement_ressurs (priselement_id, ressurs_id) values (?,?)", fixedPriceID, stageID);
		Ordre ordre = Kultur.order("Marked", f.parse("2033-12-01"), f.parse("2033-12-02"));
		AtomicReference<ResourceSelecterTable> table = new AtomicReference<ResourceSelecterTable>();
		// The table is built on the event thread, and its model is the one the test edits.
		SwingUtilities.invokeAndWait(() -> table.set(new ResourceSelecterTable(ordre)));
		ResourceSelecterModel model = (ResourceSelecterModel) table.get().getModel();
		waitFor(() -> row(model, PREFIX + "Telt") >= 0 && row(model, PREFIX + "Rampe") >= 0);
		AtomicReference<JComboBox> types = new AtomicReference<JComboBox>();
		SwingUtilities.invokeAndWait(() -> {
			int tent = row(model, PREFIX + "Telt");
			int stage = row(model, PREFIX + "Rampe");
			model.setValueAt(Boolean.TRUE, tent, 0);
			model.setValueAt(Boolean.TRUE, stage, 0);
			model.setValueAt(model.getPriceElements(((ResourceSelecterModel.Entry) model.get(stage)).resource).get(0), stage, 6);
			model.setValueAt(PriceType.fast, stage, 7);
			// The tent's element is chosen through the table's own combo editor, index 0 being its
			// only element, and the read-back shows the choice reaches the model.
			table.get().editCellAt(tent, 6);
			((JComboBox) table.get().getEditorComponent()).setSelectedIndex(0);
			// The price-type editor is built for the stage's row, so its items must come from the
			// stage's fixed-price element, not from the tent's day element.
			types.set((JComboBox) table.get().getCellEditor(stage, 7).getTableCellEditorComponent(table.get(), model.getValueAt(stage, 7), false,
					stage, 7));
		});
		assertEquals(PREFIX + "Teltleie", model.getValueAt(row(model, PREFIX + "Telt"), 6));
		assertEquals(1, types.get().getItemCount());
		assertEquals(PriceType.fast, types.get().getItemAt(0));
		assertEquals(PriceType.fast, types.get().getSelectedItem());
	}

	/**
	 * Reads the price of the resource's first booking row.
	 */
	private static float price(long resourceID) throws Exception {
		try (ResultSet rs = Database.query("select pris from ressurs_booking where ressurs_id = ?", resourceID)) {
			rs.next();
			return rs.getFloat(1);
		}
	}

	/**
	 * Returns -1 while the name is not yet among the rows; column 1 holds the resource name.
	 */
	private static int row(ResourceSelecterModel model, String name) {
		for (int i = 0; i < model.getRowCount(); i++) {
			if (name.equals(model.getValueAt(i, 1))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Selects the order, then fires the first action with CTRL_MASK, which must bring up
	 * ResourceDialogPane. invokeLater keeps the test thread free to find that pane.
	 */
	private static void book(OrdreManager manager, Ordre ordre, int number) throws Exception {
		Kultur.select(manager, ordre);
		AddResourceAction action = (AddResourceAction) manager.getActions().get(0);
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(manager, ActionEvent.ACTION_PERFORMED, "Ressurs", InputEvent.CTRL_MASK)));
		JOptionPane pane = Kultur.optionPane(p -> p.getMessage() instanceof ResourceDialogPane);
		ResourceDialogPane resourceDialog = (ResourceDialogPane) pane.getMessage();
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Picks the seeded resource by name and types the count before answering OK.
				JComboBox resources = field(resourceDialog, "cmbResource");
				for (int i = 0; i < resources.getItemCount(); i++) {
					if (((Resource) resources.getItemAt(i)).getName().equals(PREFIX + "Mikrofon")) {
						resources.setSelectedIndex(i);
					}
				}
				((JTextField) field(resourceDialog, "txtNumber")).setText(String.valueOf(number));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Kultur.answer(pane, JOptionPane.OK_OPTION);
	}

	/**
	 * Counts all bookings of the resource, across orders.
	 */
	private static int count(long resourceID) {
		try {
			return Database.count("select count(*) from ressurs_booking where ressurs_id = ?", resourceID);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
