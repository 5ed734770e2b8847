/*
 * Puts three persons who hold a function onto an activity at once. In an open project, Servering
 * (16–20) needs two Servitør, Opprydding (12–22) already holds one person, and a third person is
 * marked busy from 15 to 18. The test first checks ActivityAddSupport's overlap helpers for the
 * fully busy person. It then opens ActivityAddManyDialog with all three, waits for its table to
 * fill and presses OK, and reads aktivitet_person to see who was placed and for which times.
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
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.Festival;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.gui.CalendarActivity;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/**
 * Persons dropped onto an activity in the activity tree: the free one is put on it in a function
 * they hold, the one busy elsewhere all the time is refused, and one busy part of the time gets the
 * free part.
 */
class ActivityAddManyDialogTest {

	@Test
	void dropPutsFreePersonsOnAndRefusesBusyOnes() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Ordre project = Festival.openProject("Bemanning", f.parse("2032-08-01 00:00"), f.parse("2032-08-03 00:00"));
		long activityID = insert("insert into aktivitet (partner_id, ordre_id, navn, tid_fra, tid_til) values (?,?,?,?,?)", partnerID,
				project.getOrdreID(), "Servering", f.parse("2032-08-02 16:00"), f.parse("2032-08-02 20:00"));
		long otherID = insert("insert into aktivitet (partner_id, ordre_id, navn, tid_fra, tid_til) values (?,?,?,?,?)", partnerID,
				project.getOrdreID(), "Opprydding", f.parse("2032-08-02 12:00"), f.parse("2032-08-02 22:00"));
		long functionID = insert("insert into funksjon (partner_id, navn, absolutt_krav) values (?,?,1)", partnerID, PREFIX + "Servitør");
		// Servering needs two persons in this function for its whole time, 16:00–20:00.
		insert("insert into aktivitet_funksjon (aktivitet_id, funksjon_id, tid_fra, tid_til, antall) values (?,?,?,?,2)", activityID, functionID,
				f.parse("2032-08-02 16:00"), f.parse("2032-08-02 20:00"));
		long free = person(partnerID, "Fri", functionID);
		long busy = person(partnerID, "Opptatt", functionID);
		long partly = person(partnerID, "Delvis", functionID);
		// busy is on Opprydding from 12:00 to 22:00, which covers all of 16:00–20:00.
		insert("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)", otherID, busy, functionID,
				f.parse("2032-08-02 12:00"), f.parse("2032-08-02 22:00"));
		// partly is busy from 15:00 to 18:00, which leaves 18:00–20:00 of Servering free.
		insert("insert into person_tilgjengelig (person_id, fra, til, status) values (?,?,?,'opptatt')", partly, f.parse("2032-08-02 15:00"),
				f.parse("2032-08-02 18:00"));
		Activity activity = DataObject.loadSingle(Activity.class, "select * from aktivitet where id = ?", activityID);
		List<Person> persons = DataObject.load(Person.class, "select * from person where id in (?,?,?) order by id", free, busy, partly);

		// For busy, the one overlapping activity is Opprydding. getPeriod gives null because no
		// part of 16–20 is left.
		List<CalendarActivity> busyWith = ActivityAddSupport.getOverlappingActivities(persons.get(1), activity);
		assertEquals(1, busyWith.size());
		assertNull(ActivityAddSupport.getPeriod(busyWith, activity));

		ActivityAddManyDialog dialog = new ActivityAddManyDialog(persons, activity);
		TableModel model = field(dialog, "model");
		// The table fills after the dialog opens, so the test waits for all three rows and flushes
		// before it presses OK.
		Festival.waitFor(() -> model.getRowCount() == 3);
		Festival.flush();
		// OK is pressed by calling actionPerformed directly, with btnOK as the source.
		dialog.actionPerformed(new ActionEvent(field(dialog, "btnOK"), ActionEvent.ACTION_PERFORMED, "OK"));

		assertEquals(1, Database.count("select count(*) from aktivitet_person where aktivitet_id = ? and person_id = ? and funksjon_id = ? and tid_fra = ? and tid_til = ?",
				activityID, free, functionID, f.parse("2032-08-02 16:00"), f.parse("2032-08-02 20:00")));
		assertEquals(0, Database.count("select count(*) from aktivitet_person where aktivitet_id = ? and person_id = ?", activityID, busy));
		// 16:00–20:00 minus the busy 15:00–18:00 leaves 18:00–20:00.
		assertEquals(1, Database.count("select count(*) from aktivitet_person where aktivitet_id = ? and person_id = ? and tid_fra = ? and tid_til = ?",
				activityID, partly, f.parse("2032-08-02 18:00"), f.parse("2032-08-02 20:00")));
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	private static long person(long partnerID, String name, long functionID) throws Exception {
		// The person is given the function with ordre_id 0.
		long id = insert("insert into person (partner_id, fornavn, etternavn, mobil) values (?,?,?,?)", partnerID, name, PREFIX, "4790000000");
		insert("insert into person_funksjon (person_id, funksjon_id, ordre_id) values (?,?,0)", id, functionID);
		return id;
	}
}
