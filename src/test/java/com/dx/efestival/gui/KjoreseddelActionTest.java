/*
 * Checks the driver-slip action of TransportManager from start to finish. It seeds two transport
 * tasks in a new project: one has a vehicle and a driver, the other has only a different vehicle.
 * It then builds the manager on the Swing thread, selects the first task's row and fires the
 * action at index 4 of getActions(). The PDF that reaches a PdfViewer on the desktop is read back
 * from the viewer's private pdf field. Page one's text must name the task, its start place, the
 * vehicle and its type approval, the driver and the driver's mobile, and must not name the other
 * task's vehicle.
 */
package com.dx.efestival.gui;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.Database;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.Festival;
import com.dx.gui.PdfViewer;
import com.dx.gui.SearchAndSortTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Transportplanlegger > Kjøreseddel: the selected task's driver slip, a PDF from the suite's own
 * server, names the task with its vehicle, driver and the driver's mobile.
 */
class KjoreseddelActionTest {

	/** The rows of the test's own partner. */
	@AfterAll
	static void cleanUp() throws Exception {
		// Only the partner id is used here; link rows and person rows of the partner's activities
		// are deleted before the activities, vehicles and persons they refer to.
		long partnerID = Festival.start();
		Database.execute("delete from transport_transportmiddel_sjafor where aktivitet_id in (select id from aktivitet where partner_id = ?)", partnerID);
		Database.execute("delete from aktivitet_person where aktivitet_id in (select id from aktivitet where partner_id = ?)", partnerID);
		Database.execute("delete from aktivitet where partner_id = ?", partnerID);
		Database.execute("delete from transportmiddel where partner_id = ?", partnerID);
		Database.execute("delete from person where partner_id = ?", partnerID);
	}

	@Test
	void driverSlipShowsTheTasksVehicleAndDriver() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long projectID = Festival.openProject("Kjoreseddel", f.parse("2035-08-01 00:00"), f.parse("2035-08-03 00:00")).getOrdreID();
		long transportID = insert("insert into aktivitet (partner_id, ordre_id, navn, tid_fra, tid_til, type, lokasjon_fra, lokasjon_til) values (?,?,?,?,?,'transport',?,?)",
				partnerID, projectID, PREFIX + "Hentes", f.parse("2035-08-01 10:00"), f.parse("2035-08-01 11:00"), "Flesland", "Hotellet");
		long vehicleID = insert("insert into transportmiddel (partner_id, navn, typegodkjenning) values (?,?,?)", partnerID, PREFIX + "Minibuss", "AB12345");
		long driverID = insert("insert into person (partner_id, fornavn, etternavn, mobil) values (?,?,?,?)", partnerID, "Sjåfør", PREFIX, "40404040");
		insert("insert into transport_transportmiddel_sjafor (aktivitet_id, transportmiddel_id, person_id, funksjon_id) values (?,?,?,0)", transportID, vehicleID, driverID);
		// The second task has a vehicle but person_id 0 in its slot; the Lastebil assertion at the
		// end uses it to show that the slip holds only the selected task's vehicle.
		long otherID = insert("insert into aktivitet (partner_id, ordre_id, navn, type) values (?,?,?,'transport')", partnerID, projectID, PREFIX + "Annen");
		insert("insert into transport_transportmiddel_sjafor (aktivitet_id, transportmiddel_id, person_id, funksjon_id) values (?,?,0,0)", otherID,
				insert("insert into transportmiddel (partner_id, navn) values (?,?)", partnerID, PREFIX + "Lastebil"));

		DXDesktopPane desktop = new DXDesktopPane();
		// The action is expected to open its viewer on this desktop, which is where the test looks
		// for the PdfViewer below.
		MainFrame.setDesktopPane(desktop);
		AtomicReference<TransportManager> created = new AtomicReference<TransportManager>();
		// The manager is constructed on the event thread and handed back through the
		// AtomicReference, because a lambda cannot assign a local variable.
		SwingUtilities.invokeAndWait(() -> created.set(new TransportManager()));
		TransportManager manager = created.get();
		SearchAndSortTable table = field(manager, "transportTable");
		Festival.waitFor(() -> table.getRowCount() == 2);
		TransportTableModel model = field(manager, "transportModel");
		SwingUtilities.invokeAndWait(() -> {
			// Sorting can put either task first, so view row 0 is mapped back through getOrigRow
			// to its model row and that row's id is compared: if row 0 holds the other task, row 1
			// is selected instead.
			int row = model.get(table.getOrigRow(0)).getId() == transportID ? 0 : 1;
			table.getSelectionModel().setSelectionInterval(row, row);
		});
		// The slip action is taken by its position in getActions(), so any change to that order
		// breaks this test.
		Action slip = manager.getActions().get(4);
		SwingUtilities.invokeAndWait(() -> slip.actionPerformed(null));
		Festival.waitFor(() -> Festival.find(desktop, PdfViewer.class) != null);
		PdfViewer viewer = Festival.find(desktop, PdfViewer.class);
		// The viewer can appear before its bytes are set, so the test waits a second time for the
		// pdf field; the reflection exception is rethrown unchecked so the condition can be
		// written as a lambda.
		Festival.waitFor(() -> {
			try {
				return field(viewer, "pdf") != null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		String text = new PdfTextExtractor(new PdfReader((byte[]) field(viewer, "pdf"))).getTextFromPage(1);
		for (String expected : new String[] { PREFIX + "Hentes", "Flesland", PREFIX + "Minibuss", "AB12345", "Sjåfør " + PREFIX, "40404040" }) {
			assertTrue(text.contains(expected), expected + " in " + text);
		}
		assertFalse(text.contains(PREFIX + "Lastebil"), text);
		// Any error that Festival.ERRORS collected during the flow fails the test, even when the
		// PDF text matched.
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}
}
