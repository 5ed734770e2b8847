/*
 * Drives ActivityDetailPanel the way a user would. On the event thread it selects an activity and
 * sets the dfFrom and dfTo fields, then calls isChanged, validateValues and saveValues, then
 * save() on the activity itself. Only after that does it read aktivitet, aktivitet_person and
 * aktivitet_funksjon. In the hall test, validateValues shows a blocking question, so it runs on
 * its own thread while the test finds and answers the dialog.
 */
package com.dx.efestival.gui;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.Festival;
import com.dx.efestival.model.Activity;
import com.dx.gui.DateTimeField2;
import com.dx.gui.SearchableCombo;

import java.text.SimpleDateFormat;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Moving an activity in its "Detaljer" tab moves the staffing needs and the persons on it by the
 * same time; moved onto the start of another activity that holds the same hall, it asks first.
 * With its start cleared it saves without a start, and the persons on it stay put.
 */
class ActivityDetailPanelTest {

	@Test
	void movedActivityTakesItsPersonsAndNeedsAlong() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Ordre project = Festival.openProject("Flytting", f.parse("2031-07-01 00:00"), f.parse("2031-07-05 00:00"));
		long activityID = insert("insert into aktivitet (partner_id, ordre_id, navn, tid_fra, tid_til) values (?,?,?,?,?)", partnerID,
				project.getOrdreID(), "Billettkontroll", f.parse("2031-07-02 10:00"), f.parse("2031-07-02 14:00"));
		long functionID = insert("insert into funksjon (partner_id, navn) values (?,?)", partnerID, PREFIX + "Kontrollør");
		long personID = insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Kari", "Vakt");
		insert("insert into aktivitet_funksjon (aktivitet_id, funksjon_id, tid_fra, tid_til, antall) values (?,?,?,?,2)", activityID, functionID,
				f.parse("2031-07-02 10:00"), f.parse("2031-07-02 14:00"));
		insert("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)", activityID, personID,
				functionID, f.parse("2031-07-02 11:00"), f.parse("2031-07-02 13:00"));
		Activity activity = DataObject.loadSingle(Activity.class, "select * from aktivitet where id = ?", activityID);

		ActivityDetailPanel panel = new ActivityDetailPanel();
		// The Swing fields are set on the event thread. Runnable cannot throw checked exceptions,
		// so a parse failure is rethrown unchecked.
		SwingUtilities.invokeAndWait(() -> {
			try {
				panel.select(activity);
				((DateTimeField2) field(panel, "dfFrom")).setDate(f.parse("2031-07-03 12:00"));
				((DateTimeField2) field(panel, "dfTo")).setDate(f.parse("2031-07-03 16:00"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(panel.isChanged());
		assertTrue(panel.validateValues());
		panel.saveValues();
		activity.save();

		// The move from 2 July 10:00–14:00 to 3 July 12:00–16:00 is a shift of 26 hours. The
		// person's 11:00–13:00 therefore becomes 13:00–15:00 on 3 July, and the need becomes
		// 12:00–16:00.
		assertEquals(f.parse("2031-07-03 12:00"), DataObject.loadSingle(Activity.class, "select * from aktivitet where id = ?", activityID).getTidFra());
		assertEquals(1, Database.count("select count(*) from aktivitet_person where aktivitet_id = ? and tid_fra = ? and tid_til = ?", activityID,
				f.parse("2031-07-03 13:00"), f.parse("2031-07-03 15:00")));
		assertEquals(1, Database.count("select count(*) from aktivitet_funksjon where aktivitet_id = ? and tid_fra = ? and tid_til = ?", activityID,
				f.parse("2031-07-03 12:00"), f.parse("2031-07-03 16:00")));
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	@Test
	void activityWithItsStartClearedSavesWithoutStartAndLeavesItsPersons() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Ordre project = Festival.openProject("Uten start", f.parse("2031-09-01 00:00"), f.parse("2031-09-05 00:00"));
		long activityID = insert("insert into aktivitet (partner_id, ordre_id, navn, tid_fra, tid_til) values (?,?,?,?,?)", partnerID,
				project.getOrdreID(), "Rigging", f.parse("2031-09-02 08:00"), f.parse("2031-09-02 12:00"));
		long personID = insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Per", "Rigger");
		// This person row has no function.
		insert("insert into aktivitet_person (aktivitet_id, person_id, tid_fra, tid_til) values (?,?,?,?)", activityID, personID,
				f.parse("2031-09-02 09:00"), f.parse("2031-09-02 11:00"));
		Activity activity = DataObject.loadSingle(Activity.class, "select * from aktivitet where id = ?", activityID);

		ActivityDetailPanel panel = new ActivityDetailPanel();
		SwingUtilities.invokeAndWait(() -> {
			try {
				panel.select(activity);
				((DateTimeField2) field(panel, "dfFrom")).setDate(null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Clearing the start counts as a change; this test does not call validateValues.
		assertTrue(panel.isChanged());
		panel.saveValues();
		activity.save();

		Activity saved = DataObject.loadSingle(Activity.class, "select * from aktivitet where id = ?", activityID);
		// Only the start is gone. The end stays at 12:00 and the person keeps 09:00–11:00.
		assertNull(saved.getTidFra());
		assertEquals(f.parse("2031-09-02 12:00"), saved.getTidTil());
		assertEquals(1, Database.count("select count(*) from aktivitet_person where aktivitet_id = ? and tid_fra = ? and tid_til = ?", activityID,
				f.parse("2031-09-02 09:00"), f.parse("2031-09-02 11:00")));
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	@Test
	void activityMovedOntoAnotherHoldingTheHallAsksFirst() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Ordre project = Festival.openProject("Sal", f.parse("2031-08-01 00:00"), f.parse("2031-08-05 00:00"));
		long salID = insert("insert into Sal (p_id, navn) values (?,?)", partnerID, PREFIX + "Hallen");
		// Lydsjekk holds the hall (beslaglegger_sal 1) from 12:00 to 14:00, so moving Prøve to
		// 12:00–13:00 clashes with it.
		insert("insert into aktivitet (partner_id, ordre_id, navn, tid_fra, tid_til, sal_id, beslaglegger_sal) values (?,?,?,?,?,?,1)", partnerID,
				project.getOrdreID(), PREFIX + "Lydsjekk", f.parse("2031-08-02 12:00"), f.parse("2031-08-02 14:00"), salID);
		long activityID = insert("insert into aktivitet (partner_id, ordre_id, navn, tid_fra, tid_til, sal_id, beslaglegger_sal) values (?,?,?,?,?,?,1)",
				partnerID, project.getOrdreID(), "Prøve", f.parse("2031-08-02 09:00"), f.parse("2031-08-02 10:00"), salID);
		Activity activity = DataObject.loadSingle(Activity.class, "select * from aktivitet where id = ?", activityID);

		ActivityDetailPanel panel = new ActivityDetailPanel();
		SearchableCombo halls = field(panel, "cmbLocation");
		// Waits until the hall combo has loaded its single hall before the activity is selected.
		Festival.waitFor(() -> halls.getModel().getSize() == 1);
		SwingUtilities.invokeAndWait(() -> {
			try {
				panel.select(activity);
				((DateTimeField2) field(panel, "dfFrom")).setDate(f.parse("2031-08-02 12:00"));
				((DateTimeField2) field(panel, "dfTo")).setDate(f.parse("2031-08-02 13:00"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// valid starts out true, so a false result shows that the No answer reached
		// validateValues.
		boolean[] valid = { true };
		// validateValues blocks until the double-booking question is answered. It runs on a
		// separate thread so that this thread can find the dialog and answer it.
		Thread save = new Thread(() -> {
			try {
				valid[0] = panel.validateValues();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		save.start();
		JDialog doubleBooking = Festival.showingDialog("Dobbelbooking");
		JOptionPane question = Festival.find(doubleBooking, JOptionPane.class);
		// The question must name the activity that already holds the hall.
		assertTrue(question.getMessage().toString().contains(PREFIX + "Lydsjekk"), question.getMessage().toString());
		SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.NO_OPTION));
		// Waits at most 20 seconds for validateValues to return.
		save.join(20000);
		assertFalse(valid[0]);
	}
}
