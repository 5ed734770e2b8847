/*
 * Exercises the resource editor in two ways. The first test seeds a group whose standard unit is
 * 'kg' and a resource without a group. It selects the resource in ResourceBrowser's editor, picks
 * the group in the "Finn ressursgruppe" dialog, then checks the unit combo and the saved row. The
 * second test builds a RefereneDataNewDialog for a new resource, closes its window, and checks
 * that display returns null and the dialog's row is deleted. The ids sit in static fields so the
 * @AfterAll cleanup can remove the rows either test made, even after a failure.
 */
package com.dx.efestival.gui;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.efestival.Festival;
import com.dx.efestival.model.Resource;
import com.dx.efestival.model.ResourceGroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Grunndata > Ressurser: a group picked for a resource in "Finn ressursgruppe" gives the resource
 * the group's standard unit, one of the units the editor offers, and both are saved. Closing the
 * window of a new resource counts as Avbryt: the resource made for it is deleted and none is returned.
 */
class ResourceBrowserTest {
	private static long groupID;
	private static long resourceID;
	/**
	 * Id of the row the new-resource dialog creates on construction; the test expects it gone, and
	 * cleanup deletes it again in case it is not.
	 */
	private static long newResourceID;

	@AfterAll
	static void cleanUp() throws Exception {
		// The saved resource refers to the group, so it is deleted before the group.
		Database.execute("delete from ressurs where id = ?", resourceID);
		Database.execute("delete from ressurs_gruppe where id = ?", groupID);
		Database.execute("delete from ressurs where id = ?", newResourceID);
	}

	@Test
	void pickedGroupGivesItsStandardUnit() throws Exception {
		long partnerID = Festival.start();
		groupID = insert("insert into ressurs_gruppe (partner_id, navn, standard_enhet) values (?,?,'kg')", partnerID, PREFIX + "Tørris");
		resourceID = insert("insert into ressurs (partner_id, navn, antall) values (?,?,12.5)", partnerID, PREFIX + "Tørris til røykmaskin");
		// The partner id fills Resource.sql's own parameter and the resource id fills the appended
		// condition, in that order.
		Resource resource = DataObject.loadSingle(Resource.class, Resource.sql + " and ressurs.id = ?", partnerID, resourceID);
		ResourceEditor editor = field(new ResourceBrowser(), "editor");
		// Selection and the "Velg..." click run on the event thread; the click opens the group
		// search dialog.
		SwingUtilities.invokeAndWait(() -> {
			editor.select(resource);
			Festival.button(editor, "Velg...").doClick();
		});

		// Waits until a dialog with this title is showing.
		JDialog dialog = Festival.showingDialog("Finn ressursgruppe");
		@SuppressWarnings("unchecked")
		StandardDataobjectTable<ResourceGroup> groups = Festival.find(dialog, StandardDataobjectTable.class);
		// The group table loads asynchronously, so wait for rows first.
		Festival.waitFor(() -> groups.getRowCount() > 0);
		SwingUtilities.invokeAndWait(() -> {
			// Moves the selection down row by row until the selected object is the seeded group;
			// if it is never found, the last row stays selected.
			for (int i = 0; i < groups.getRowCount(); i++) {
				groups.getSelectionModel().setSelectionInterval(i, i);
				if (groups.getSelectedObject().getId() == groupID) {
					break;
				}
			}
			// Clicking inside the same event-thread task keeps the selection from the loop in
			// place.
			Festival.button(dialog, "Velg").doClick();
		});
		// the pick fills the group, then the unit, on the search's own thread
		Festival.waitFor(() -> (PREFIX + "Tørris").equals(editor.txtGroup.getText()) && editor.cmbUnit.getSelectedItem() != null);
		Festival.flush();
		assertEquals("kg", editor.cmbUnit.getSelectedItem());

		// The count below checks both columns at once: the group id and the unit must have been
		// written by this save.
		editor.save();
		assertEquals(1, Database.count("select count(*) from ressurs where id = ? and ressurs_gruppe_id = ? and enhet = 'kg'", resourceID, groupID));
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	@Test
	void closingTheNewResourceWindowCancels() throws Exception {
		Festival.start();
		// Constructing the dialog already inserts the resource row; its id is read from the
		// dialog's private object field.
		RefereneDataNewDialog<Resource> dialog = new RefereneDataNewDialog<Resource>(PREFIX + "Ny ressurs", Resource.class, new ResourceEditor());
		newResourceID = ((Resource) field(dialog, "object")).getId();
		CountDownLatch returned = new CountDownLatch(1);
		AtomicReference<Resource> result = new AtomicReference<Resource>();
		// display blocks until the dialog closes, so it runs later on the event thread and reports
		// its result through the latch.
		SwingUtilities.invokeLater(() -> {
			result.set(dialog.display(500, 400));
			returned.countDown();
		});
		JDialog shown = Festival.showingDialog(PREFIX + "Ny ressurs");
		// Sends WINDOW_CLOSING, as the window's close button does, rather than pressing Avbryt.
		SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));

		// done is false if display did not return within 20 seconds.
		boolean done = returned.await(20, TimeUnit.SECONDS);
		// lets display return should closing have left it waiting, so the event thread is free again
		dialog.dispose();
		assertTrue(done, "display did not return");
		assertNull(result.get());
		assertEquals(0, Database.count("select count(*) from ressurs where id = ?", newResourceID));
	}
}
