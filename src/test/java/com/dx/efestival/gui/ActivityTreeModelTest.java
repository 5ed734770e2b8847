/*
 * Checks that a show in the ActivityBrowser tree keeps its activities when a search follows a
 * re-sort. A show and an activity tied to it through frs_id are inserted, along with a loose
 * activity. After the tree shows the show node with its child, model.sort runs on the event
 * thread, "konsert" is typed into txtSearch, and the show must still hold exactly Rigging. show()
 * returns the first child of the root whose user object is a Show, or null.
 */
package com.dx.efestival.gui;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dx.ebillett.models.Show;
import com.dx.efestival.Festival;
import com.dx.efestival.model.Activity;
import com.dx.gui.DXDefaultMutableTreeNode;

import java.text.SimpleDateFormat;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The activity tree of Aktiviteter: after a re-sort (as a change the watcher reports makes), a
 * search typed in Søk still shows a show's activities under it.
 */
class ActivityTreeModelTest {

	@Test
	void aShowKeepsItsActivitiesWhenSearchedAfterASort() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long projectID = Festival.openProject("Tre", f.parse("2038-06-01 00:00"), f.parse("2038-06-03 00:00")).getOrdreID();
		// The search text "konsert" matches the show's title, PREFIX + "Hovedkonsert", but not the
		// name of its activity.
		long showID = insert("insert into ixshow (p_id, tittel, dato, kl, ferdig_dato, ferdig_kl, ordre_id) values (?,?,'2038-06-02','20:00','2038-06-02','22:00',?)",
				partnerID, PREFIX + "Hovedkonsert", projectID);
		insert("insert into aktivitet (partner_id, ordre_id, frs_id, navn, tid_fra, tid_til) values (?,?,?,?,?,?)", partnerID, projectID, showID, "Rigging",
				f.parse("2038-06-02 12:00"), f.parse("2038-06-02 14:00"));
		insert("insert into aktivitet (partner_id, ordre_id, navn, tid_fra, tid_til) values (?,?,?,?,?)", partnerID, projectID, "Opprydding",
				f.parse("2038-06-03 10:00"), f.parse("2038-06-03 12:00"));

		ActivityBrowser browser = new ActivityBrowser();
		ActivityTreeModel model = browser.activityModel;
		// show(model) is null until the tree has loaded, so the null test must come before
		// getChildCount.
		Festival.waitFor(() -> show(model) != null && show(model).getChildCount() == 1);
		// Sorting on the event thread stands in for the re-sort that a change reported by the
		// watcher makes.
		SwingUtilities.invokeAndWait(model::sort);
		JTextField search = field(browser, "txtSearch");
		SwingUtilities.invokeAndWait(() -> search.setText("konsert"));

		assertEquals(1, show(model).getChildCount());
		assertEquals("Rigging", ((Activity) ((DXDefaultMutableTreeNode) show(model).getChildAt(0)).getUserObject()).getNavn());
	}

	private static DXDefaultMutableTreeNode show(ActivityTreeModel model) {
		DXDefaultMutableTreeNode root = (DXDefaultMutableTreeNode) model.getRoot();
		// The root can be null while the model has not loaded.
		for (int i = 0; root != null && i < root.getChildCount(); i++) {
			if (((DXDefaultMutableTreeNode) root.getChildAt(i)).getUserObject() instanceof Show) {
				return (DXDefaultMutableTreeNode) root.getChildAt(i);
			}
		}
		return null;
	}
}
