/*
 * Checks the transport planner's vehicle overview against a project whose first day has one timed
 * transport task on a vehicle, plus a task with no time at all. The test seeds the rows, builds
 * the overview on the event thread and waits until its calendar model has a column for the seeded
 * vehicle. It then reads that column's activities for hours 10 and 14. Next it opens the free hour
 * through the overview's activity handler and fills the dialog that appears. Last, it waits for a
 * matching task and vehicle-driver row in the database.
 */
package com.dx.efestival.gui;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.Database;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.Festival;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXActivityCalendar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Transportplanlegger > Oversikt: the project's first day shows each vehicle's tasks in their hours
 * (a task still without a time in the project does not stop it), and a double-click on a free hour
 * creates a task there with the vehicle and its usual driver.
 */
class VehicleOverviewTest {

	/** The rows of the test's own partner. */
	@AfterAll
	static void cleanUp() throws Exception {
		// Link rows are found through the partner's aktivitet ids, so they must be deleted before
		// aktivitet itself; otherwise the subqueries would match nothing and the links would stay
		// behind.
		long partnerID = Festival.start();
		Database.execute("delete from transport_transportmiddel_sjafor where aktivitet_id in (select id from aktivitet where partner_id = ?)", partnerID);
		Database.execute("delete from aktivitet_person where aktivitet_id in (select id from aktivitet where partner_id = ?)", partnerID);
		Database.execute("delete from aktivitet where partner_id = ?", partnerID);
		Database.execute("delete from transportmiddel where partner_id = ?", partnerID);
		Database.execute("delete from person where partner_id = ?", partnerID);
		Database.execute("delete from funksjon where partner_id = ?", partnerID);
	}

	@Test
	void dayShowsTheVehiclesTasksAndAFreeHourGetsANewTask() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long projectID = Festival.openProject("Oversikt", f.parse("2035-09-01 00:00"), f.parse("2035-09-03 00:00")).getOrdreID();
		// The watcher reloads Function right after the insert, so code that reads functions
		// through DatabaseWatcher sees the new one before the overview is built.
		insert("insert into funksjon (partner_id, navn, standard_funksjon_id) values (?,?,1)", partnerID, PREFIX + "Sjåfør");
		DatabaseWatcher.getInstance().reload(Function.class);
		// This task has no tid_fra or tid_til; the day must still load with it in the project.
		insert("insert into aktivitet (partner_id, ordre_id, navn, type) values (?,?,?,'transport')", partnerID, projectID, PREFIX + "Uten tid");
		long driverID = insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Fast sjåfør", PREFIX);
		// The vehicle's person_id is its usual driver, which the task created later must carry.
		long vehicleID = insert("insert into transportmiddel (partner_id, navn, person_id) values (?,?,?)", partnerID, PREFIX + "Varebil", driverID);
		// 10:00 to 10:45 lies wholly inside hour 10, so this task should show in that hour's cell
		// only.
		long taskID = insert("insert into aktivitet (partner_id, ordre_id, navn, tid_fra, tid_til, type) values (?,?,?,?,?,'transport')", partnerID, projectID,
				PREFIX + "Rigg", f.parse("2035-09-01 10:00"), f.parse("2035-09-01 10:45"));
		// This link ties the task to the vehicle; its person and function ids are 0 here.
		insert("insert into transport_transportmiddel_sjafor (aktivitet_id, transportmiddel_id, person_id, funksjon_id) values (?,?,0,0)", taskID, vehicleID);

		AtomicReference<VehicleOverview> created = new AtomicReference<VehicleOverview>();
		// The overview is built on the event thread, and the AtomicReference carries it out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> created.set(new VehicleOverview()));
		VehicleOverview overview = created.get();
		VehicleOverviewCalendarModel model = field(overview, "calendarModel");
		// One-element array so the lambda can write the found column; it stays -1 until the model
		// lists the vehicle, and waitFor reruns the check until then.
		int[] column = { -1 };
		Festival.waitFor(() -> {
			for (int i = 0; i < model.getColumnCount(); i++) {
				if (model.getVehicleAt(i).getId() == vehicleID) {
					column[0] = i;
				}
			}
			return column[0] >= 0;
		});
		Festival.flush();
		// Hour 10 must hold exactly the seeded task, while hour 14 must be empty, since that is
		// the free hour opened next.
		List<? extends CalendarActivity> tenOClock = model.getActivites(10, column[0]);
		assertEquals(1, tenOClock.size());
		assertEquals(taskID, ((TransportActivity) tenOClock.get(0)).getId().longValue());
		assertTrue(model.getActivites(14, column[0]).isEmpty());

		DXActivityCalendar calendar = field(overview, "calendar");
		// invokeLater keeps the test thread free while the handler shows its dialog, which the
		// test then looks up by its title.
		SwingUtilities.invokeLater(() -> overview.activityOpened(calendar, null, 14, column[0]));
		JDialog dialog = Festival.showingDialog("Nytt transportoppdrag - " + PREFIX + "Varebil");
		SwingUtilities.invokeAndWait(() -> {
			Festival.find(dialog, JTextField.class).setText(PREFIX + "Henting");
			Festival.button(dialog, "OK").doClick();
		});
		// The new task is expected to cover the opened hour exactly, 14:00 to 15:00.
		Date start = f.parse("2035-09-01 14:00");
		Date end = f.parse("2035-09-01 15:00");
		// The link must name the vehicle and, as person_id, the vehicle's usual driver, not a
		// driver chosen in the dialog.
		Festival.waitFor(() -> Festival.count("select count(*) from aktivitet a, transport_transportmiddel_sjafor t where a.navn = ? and a.ordre_id = ? and a.tid_fra = ? "
				+ "and a.tid_til = ? and t.aktivitet_id = a.id and t.transportmiddel_id = ? and t.person_id = ?", PREFIX + "Henting", projectID,
				start, end, vehicleID, driverID) == 1);
		// Festival.ERRORS must stay empty, and its contents become the failure message.
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}
}
