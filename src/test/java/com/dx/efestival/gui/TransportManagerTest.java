/*
 * Tests TransportManager. The first test seeds, inside an opened project, a transport activity
 * with a vehicle slot whose person_id is 0. It fires the manager's first action on the selected
 * row and expects a refusal dialog with no change. After the slot gets a seeded person, the same
 * action marks the activity oppfylt. The second test writes a note for one vehicle through
 * VehicleDetailPage and saves it. It then checks that a second vehicle shows an empty note and
 * that the first shows its saved note again after a reload.
 */
package com.dx.efestival.gui;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.efestival.Festival;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.SearchAndSortTable;

import java.awt.Window;
import java.text.SimpleDateFormat;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Transportplanlegger > Godkjenn: a transport task whose vehicle has no driver yet is refused
 * with a message; once the vehicle has its driver the task is marked done. A vehicle's note is saved
 * with it and shown again, and another vehicle shows its own note.
 */
class TransportManagerTest {

	@Test
	void transportIsApprovedOnlyOnceItsVehicleHasADriver() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The transport activity is put into this opened project; the wait below expects the
		// manager's table to list it as its only row.
		long projectID = Festival.openProject("Transport", f.parse("2035-07-01 00:00"), f.parse("2035-07-03 00:00")).getOrdreID();
		long transportID = insert("insert into aktivitet (partner_id, ordre_id, navn, tid_fra, tid_til, type) values (?,?,?,?,?,'transport')", partnerID,
				projectID, PREFIX + "Flyplass", f.parse("2035-07-01 10:00"), f.parse("2035-07-01 11:00"));
		long vehicleID = insert("insert into transportmiddel (partner_id, navn) values (?,?)", partnerID, PREFIX + "Minibuss");
		// The slot is made with person_id 0, the vehicle without its driver; the update further
		// down puts the seeded person there.
		long slotID = insert("insert into transport_transportmiddel_sjafor (aktivitet_id, transportmiddel_id, person_id, funksjon_id) values (?,?,0,0)",
				transportID, vehicleID);
		long driverID = insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Sjåfør", PREFIX);

		TransportManager manager = new TransportManager();
		SearchAndSortTable table = field(manager, "transportTable");
		Festival.waitFor(() -> table.getRowCount() == 1);
		SwingUtilities.invokeAndWait(() -> table.getSelectionModel().setSelectionInterval(0, 0));
		// The manager's first action is the approve action this test drives.
		Action approve = manager.getActions().get(0);

		// The refusal is shown as a dialog; it is closed before checking that nothing was marked.
		approve.actionPerformed(null);
		JDialog refusal = showingDialog();
		refusal.dispose();
		assertEquals(0, Database.count("select count(*) from aktivitet where id = ? and oppfylt is true", transportID));

		// Gives the slot its driver; the same action is then fired again.
		Database.execute("update transport_transportmiddel_sjafor set person_id = ? where id = ?", driverID, slotID);
		approve.actionPerformed(null);
		// The marking may come later than the call, so the count is polled through the wrapper
		// below.
		Festival.waitFor(() -> count("select count(*) from aktivitet where id = ? and oppfylt is true", transportID) == 1);
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	@Test
	void vehicleKeepsItsOwnNote() throws Exception {
		long partnerID = Festival.start();
		long vanID = insert("insert into transportmiddel (partner_id, navn) values (?,?)", partnerID, PREFIX + "Varebil");
		long busID = insert("insert into transportmiddel (partner_id, navn) values (?,?)", partnerID, PREFIX + "Buss");
		VehicleDetailPage page = field(new TransportManager(), "vehicleDetailPage");
		JTextArea note = field(page, "txtNote");
		TransportVehicle van = vehicle(vanID);
		SwingUtilities.invokeAndWait(() -> {
			page.select(van);
			note.setText("Nøkkelen ligger i resepsjonen");
		});
		// saveValues moves the text area into the selected vehicle and van.save writes it to the
		// database; the count checks the written value.
		page.saveValues();
		van.save();
		assertEquals(1, Database.count("select count(*) from transportmiddel where id = ? and notat = ?", vanID, "Nøkkelen ligger i resepsjonen"));

		TransportVehicle bus = vehicle(busID);
		SwingUtilities.invokeAndWait(() -> page.select(bus));
		// Selecting a vehicle with no note must clear the text area, not keep the previous
		// vehicle's text.
		assertEquals("", note.getText());
		// A fresh load from the database shows the note came from the stored row, not from the
		// object kept in memory.
		TransportVehicle reloaded = vehicle(vanID);
		SwingUtilities.invokeAndWait(() -> page.select(reloaded));
		assertEquals("Nøkkelen ligger i resepsjonen", note.getText());
	}

	private static TransportVehicle vehicle(long id) throws Exception {
		return DataObject.loadSingle(TransportVehicle.class, "select * from transportmiddel where id = ?", id);
	}

	/**
	 * Returns the first showing JDialog among all windows, whatever its title, waiting until one
	 * appears.
	 */
	private static JDialog showingDialog() throws Exception {
		JDialog[] found = new JDialog[1];
		Festival.waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					found[0] = (JDialog) window;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * Wraps the checked exception so the count can be used inside a waitFor lambda.
	 */
	private static int count(String sql, Object... args) {
		try {
			return Database.count(sql, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
