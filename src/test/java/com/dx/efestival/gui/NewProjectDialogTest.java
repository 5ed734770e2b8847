/*
 * Sets up a template project under NewProjectDialog.MAL_PARTNER: an order, a show with its sale
 * row, an activity on that show, a category, a function in that category, and a staffing need
 * linking the function to the activity. The test then fills NewProjectDialog's template, name and
 * date fields and fires OK. It reads back the new order, the copied show, that show's activity and
 * the staffing need, checking names, owners and shifted times. The finally block deletes the
 * template rows, children before parents, whether or not the assertions passed.
 */
package com.dx.efestival.gui;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.Festival;
import com.dx.gui.DateField;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Fil > Nytt prosjekt from a template of the template partner: the shows, activities and staffing
 * needs are copied to the new dates, and the template's functions and categories become the
 * partner's own. The copied shows belong to the logged-in partner, not the template partner.
 */
class NewProjectDialogTest {

	@Test
	void projectFromTemplateGetsShowsActivitiesAndFunctions() throws Exception {
		// The logged-in partner's id, which each copied row must carry instead of the template
		// partner's id.
		long partnerID = Festival.start();
		long mal = NewProjectDialog.MAL_PARTNER;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The template spans 2030-06-01 to 2030-06-03 and the new project spans 2031-06-01 to
		// 2031-06-03, so each copied time should move by the gap between the two start dates.
		long malProject = insert("insert into ordre (p_id, navn, fra, til, notat) values (?,?,?,?,?)", mal, PREFIX + "festivalmal",
				f.parse("2030-06-01 00:00"), f.parse("2030-06-03 00:00"), "Mal for festival");
		// The show's generated key is its frs_id: the activity refers to it through frs_id and the
		// cleanup deletes by that column. ordre_id ties the show to the template order.
		long malShow = insert("insert into ixshow (p_id, tittel, dato, kl, ferdig_dato, ferdig_kl, ordre_id) values (?,?,?,?,?,?,?)", mal,
				PREFIX + "Konsert", f.parse("2030-06-02 00:00"), java.sql.Time.valueOf("18:00:00"), f.parse("2030-06-02 00:00"),
				java.sql.Time.valueOf("20:00:00"), malProject);
		// The sale row is keyed by the show's id, so it is deleted before the show.
		insert("insert into ixshow_sale (ixshow_id) values (?)", malShow);
		// The activity points both at the template order and at the show; its copy is later found
		// through the copied show's frs_id.
		long malActivity = insert("insert into aktivitet (partner_id, ordre_id, frs_id, navn, tid_fra, tid_til, type) values (?,?,?,?,?,?,'vanlig')", mal,
				malProject, malShow, "Rigging", f.parse("2030-06-02 14:00"), f.parse("2030-06-02 17:00"));
		// The category and the function below belong to the template partner; the assertions
		// expect copies with the same names owned by partnerID.
		long malCategory = insert("insert into akkrediterings_gruppe (partner_id, navn) values (?,?)", mal, PREFIX + "Crew");
		long malFunction = insert("insert into funksjon (partner_id, navn, akkrediterings_gruppe_id) values (?,?,?)", mal, PREFIX + "Rigger", malCategory);
		// The staffing need asks for 3 of the function over the activity's own hours; the copy
		// must keep that count.
		insert("insert into aktivitet_funksjon (aktivitet_id, funksjon_id, tid_fra, tid_til, antall) values (?,?,?,?,3)", malActivity, malFunction,
				f.parse("2030-06-02 14:00"), f.parse("2030-06-02 17:00"));
		try {
			NewProjectDialog dialog = new NewProjectDialog();
			JComboBox maler = field(dialog, "cmbMaler");
			// The template combo fills asynchronously, so wait until the template order is listed
			// before selecting it.
			Festival.waitFor(() -> indexOf(maler, malProject) >= 0);
			maler.setSelectedIndex(indexOf(maler, malProject));
			((JTextField) field(dialog, "txtName")).setText(PREFIX + "Festival 2031");
			((DateField) field(dialog, "dfFrom")).setDate(f.parse("2031-06-01 00:00"));
			((DateField) field(dialog, "dfTo")).setDate(f.parse("2031-06-03 00:00"));
			// The handler is called directly with btnOK as source; the assertions right after read
			// the result at once, so they rely on the copy being finished when this returns.
			dialog.actionPerformed(new ActionEvent(field(dialog, "btnOK"), ActionEvent.ACTION_PERFORMED, "OK"));

			Ordre project = dialog.getOrdre();
			assertNotNull(project);
			// Filtering on both id and p_id makes this lookup fail if the order was made under the
			// template partner.
			assertEquals(PREFIX + "Festival 2031", DataObject.loadSingle(Ordre.class, "select * from ordre where id = ? and p_id = ?", project.getOrdreID(), partnerID).getName());
			// loadSingle expects the copied show to be the only show of the new order.
			DefaultDataObject show = DataObject.loadSingle(DefaultDataObject.class, "select * from ixshow where ordre_id = ?", project.getOrdreID());
			assertEquals(PREFIX + "Konsert", show.getValue("tittel"));
			assertEquals(partnerID, ((Number) show.getValue("p_id")).longValue());
			// 2030-06-02 moved by the 2030-06-01 → 2031-06-01 gap gives 2031-06-02, compared
			// through the date value's toString.
			assertEquals("2031-06-02", show.getValue("dato").toString());
			DefaultDataObject activity = DataObject.loadSingle(DefaultDataObject.class, "select * from aktivitet where frs_id = ?", show.getValue("frs_id"));
			assertEquals("Rigging", activity.getValue("navn"));
			// 14:00 on the template's 2030-06-02 moves to 14:00 on 2031-06-02: the time of day is
			// kept.
			assertEquals(f.parse("2031-06-02 14:00"), activity.getValue("tid_fra"));
			// One join reads the need, its function and the function's category together; the
			// aliases keep the category's partner_id and navn apart from the function's.
			DefaultDataObject need = DataObject.loadSingle(DefaultDataObject.class,
					"select funksjon.partner_id, funksjon.navn, funksjon.standard_funksjon_id, aktivitet_funksjon.antall, akkrediterings_gruppe.partner_id as gruppe_partner, akkrediterings_gruppe.navn as gruppe "
							+ "from aktivitet_funksjon, funksjon, akkrediterings_gruppe where aktivitet_funksjon.aktivitet_id = ? "
							+ "and aktivitet_funksjon.funksjon_id = funksjon.id and funksjon.akkrediterings_gruppe_id = akkrediterings_gruppe.id",
					activity.getValue("id"));
			assertEquals(PREFIX + "Rigger", need.getValue("navn"));
			assertEquals(partnerID, ((Number) need.getValue("partner_id")).longValue());
			assertEquals(3, ((Number) need.getValue("antall")).intValue());
			assertNull(need.getValue("standard_funksjon_id"), "the template function is no standard function, nor is its copy");
			assertEquals(PREFIX + "Crew", need.getValue("gruppe"));
			assertEquals(partnerID, ((Number) need.getValue("gruppe_partner")).longValue());
			// ERRORS gathers errors reported during the run; its text becomes the failure message.
			assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
		} finally {
			Database.execute("delete from aktivitet_funksjon where aktivitet_id = ?", malActivity);
			Database.execute("delete from aktivitet where id = ?", malActivity);
			Database.execute("delete from ixshow_sale where ixshow_id = ?", malShow);
			Database.execute("delete from ixshow where frs_id = ?", malShow);
			Database.execute("delete from funksjon where id = ?", malFunction);
			Database.execute("delete from akkrediterings_gruppe where id = ?", malCategory);
			Database.execute("delete from ordre where id = ?", malProject);
		}
	}

	/**
	 * Returns the index of the first combo item that is an Ordre with the given id, or -1 if none
	 * is. Items of any other type are skipped.
	 */
	private static int indexOf(JComboBox combo, long ordreID) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItemAt(i) instanceof Ordre && ((Ordre) combo.getItemAt(i)).getOrdreID() == ordreID) {
				return i;
			}
		}
		return -1;
	}
}
