/*
 * Generates accreditations through PersonManager's GenerateAccreditationAction. Three persons in a
 * new category are approved on the project. Persons 0 and 2 take part in activities on 2 and 4
 * June, and person 2 already holds an accreditation. After the caches are reloaded, the action is
 * found among the manager's actions by class name and fired on the event thread, its question is
 * answered Yes, and the test waits for person 0's row. The static category, together with the
 * PREFIX + "Gen", PREFIX + "Rigg" and PREFIX + "Generer" marks, lets cleanUp remove everything.
 */
package com.dx.efestival.gui;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.Festival;
import com.dx.efestival.accreditation.Accreditation;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.EfestivalCache;

import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Generating accreditations from activities: in the open project, a person of a category
 * with activities gets an accreditation valid from the day of the first activity to the end of the
 * day of the last; a person without activities gets none, and an accreditation already there is
 * left as it is.
 */
class GenerateAccreditationTest {
	/**
	 * Static, so the static AfterAll method can delete the category.
	 */
	static long category;

	@Test
	void personsWithActivitiesGetAccreditationForTheirActivityDays() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long project = Festival.openProject("Generer", f.parse("2035-06-01 00:00"), f.parse("2035-06-05 00:00")).getOrdreID();
		category = insert("insert into akkrediterings_gruppe (partner_id, navn) values (?,?)", partnerID, PREFIX + "Crew");
		long[] persons = new long[3];
		for (int i = 0; i < 3; i++) {
			persons[i] = insert("insert into person (partner_id, fornavn, etternavn, kategori_id, status) values (?,?,?,?, 'aktiv')", partnerID, "P" + i,
					PREFIX + "Gen", category);
			insert("insert into person_prosjekt (person_id, prosjekt_id, status) values (?,?, 'godkjent')", persons[i], project);
		}
		// The later activity is inserted first, so the result must follow activity times, not
		// insertion order. The first start, 2 June 10:00, gives a valid-from of 2 June 00:00, and
		// the last end, 4 June 23:00, gives a valid-to of 4 June 23:59.
		for (String[] time : new String[][] { { "2035-06-04 20:00", "2035-06-04 23:00" }, { "2035-06-02 10:00", "2035-06-02 12:00" } }) {
			long activity = insert("insert into aktivitet (partner_id, ordre_id, navn, tid_fra, tid_til, type) values (?,?,?,?,?, 'vanlig')", partnerID, project,
					PREFIX + "Rigg", f.parse(time[0]), f.parse(time[1]));
			for (int i : new int[] { 0, 2 }) {
				insert("insert into aktivitet_person (aktivitet_id, person_id, tid_fra, tid_til) values (?,?,?,?)", activity, persons[i], f.parse(time[0]),
						f.parse(time[1]));
			}
		}
		// Person 2 already has an accreditation with antall 1; the checks below require both to be
		// left as they are.
		insert("insert into akkreditering (ordre_id, person_id, akkreditering_gruppe_id, antall) values (?,?,?,1)", project, persons[2], category);
		// The caches are reloaded so that the manager sees the new category and the
		// person_prosjekt rows.
		DatabaseWatcher.getInstance().reload(AcreditationGroup.class);
		EfestivalCache.getInstance().reloadPersonProject();

		PersonManager manager = new PersonManager();
		javax.swing.JTable table = Festival.field(manager, "table");
		// At least three rows, since the partner can hold other persons too.
		Festival.waitFor(() -> table.getRowCount() >= 3);
		Action generate = null;
		// The loop keeps the last action whose class is named GenerateAccreditationAction.
		for (Object action : (List<?>) Festival.field(manager, "actions")) {
			generate = action.getClass().getSimpleName().equals("GenerateAccreditationAction") ? (Action) action : generate;
		}
		Action action = generate;
		// invokeLater is used because the action shows a question that would block invokeAndWait
		// from this thread.
		SwingUtilities.invokeLater(() -> action.actionPerformed(null));
		JOptionPane[] question = new JOptionPane[1];
		// Every window is scanned until a showing dialog holds a JOptionPane.
		Festival.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && Festival.find((JDialog) w, JOptionPane.class) != null) {
					question[0] = Festival.find((JDialog) w, JOptionPane.class);
				}
			}
			return question[0] != null;
		});
		SwingUtilities.invokeAndWait(() -> question[0].setValue(JOptionPane.YES_OPTION));
		// Generation finishes after the answer, so the test waits until person 0's row exists.
		Festival.waitFor(() -> count(persons[0]) == 1);

		Accreditation made = DataObject.loadSingle(Accreditation.class, "select * from akkreditering where person_id = ?", persons[0]);
		assertEquals(f.parse("2035-06-02 00:00"), made.getValidFrom());
		assertEquals(f.parse("2035-06-04 23:59"), made.getValidTo());
		assertEquals(project, made.getProjectID());
		assertEquals(category, made.getCategoryID());
		// Person 1 has no activities, so they get no accreditation.
		assertEquals(0, count(persons[1]));
		assertEquals(1, count(persons[2]));
		assertEquals(1, Database.count("select antall from akkreditering where person_id = ?", persons[2]));
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	/**
	 * Wraps the checked exception so that the count can be used inside waitFor lambdas.
	 */
	static int count(long person) {
		try {
			return Database.count("select count(*) from akkreditering where person_id = ?", person);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// The subquery is pasted into each delete, and its one placeholder is bound to PREFIX +
		// "Gen".
		String persons = "select id from person where etternavn = ?";
		Database.execute("delete from akkreditering where person_id in (" + persons + ")", PREFIX + "Gen");
		Database.execute("delete from aktivitet_person where person_id in (" + persons + ")", PREFIX + "Gen");
		Database.execute("delete from person_prosjekt where person_id in (" + persons + ")", PREFIX + "Gen");
		Database.execute("delete from aktivitet where navn = ?", PREFIX + "Rigg");
		Database.execute("delete from person where etternavn = ?", PREFIX + "Gen");
		// The category is deleted after the persons who point to it through kategori_id.
		Database.execute("delete from akkrediterings_gruppe where id = ?", category);
		Database.execute("delete from ordre where navn = ?", PREFIX + "Generer");
	}
}
