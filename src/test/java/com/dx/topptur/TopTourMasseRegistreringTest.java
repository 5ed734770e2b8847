/*
 * Tests mass registration from a semicolon-separated file in ISO-8859-1. One row matches an
 * existing person and one describes a new person. The panel is driven through its private fields:
 * the test waits for categories, sets the file name and clicks import on the event thread. It then
 * checks the model rows and the person count, clicks OK, waits for the new person's punch card and
 * checks that both people got a ticket.
 */
package com.dx.topptur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dx.db.Database;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.MoreTextField;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Mass registration: a CSV row marked "ja" finds the existing participant, by the birth
 * year's 1 January when the exact date misses; a new row creates the person; the sale then gives
 * both a ticket.
 */
class TopTourMasseRegistreringTest {


	@Test
	void csvMatchesExistingPersonAndCreatesNewOne() throws Exception {
		TopTour.start();
		// The stored birth date is 1 January while the file gives another day of the same year, so
		// only the year fallback can match.
		Person known = TopTour.person("Siri", TopTour.PREFIX + "kjent", "1975-01-01");
		String newName = TopTour.PREFIX + "ny";
		File csv = File.createTempFile("masse", ".csv");
		// Fields in order: first name, last name, birth date as day.month.year, then address and
		// contact fields; the 11th field is "ja" only on the known row, and the last field is the
		// category text "Voksen", matching the price.
		Files.write(csv.toPath(), ("Siri;" + TopTour.PREFIX + "kjent;14.06.1975;;;;;;;;ja;;Voksen\n"
				+ "Nils;" + newName + ";01.02.2003;Vei 1;;8000;Bod\u00f8;nils@example.invalid;;;;;Voksen\n").getBytes(StandardCharsets.ISO_8859_1));

		// Counted before the import, so the check below measures only what the import adds.
		int persons = Database.count("select count(*) from person where partner_id = ?", TopTour.partnerID);
		TopTourMasseRegistrering panel = new TopTourMasseRegistrering();
		List<?> categories = TopTour.field(panel, "categories");
		// Categories are loaded later; importing before they are present could leave rows without
		// a category.
		TopTour.waitFor(() -> !categories.isEmpty());
		MoreTextField txtFilename = TopTour.field(panel, "txtFilename");
		JButton btnImport = TopTour.field(panel, "btnImport");
		SwingUtilities.invokeAndWait(() -> {
			txtFilename.setText(csv.getPath());
			btnImport.doClick();
		});
		DXAbstractTableModel<?> model = TopTour.field(panel, "model");
		// One model row per line in the file.
		TopTour.waitFor(() -> model.getRowCount() == 2);

		// The row's private person field holds the Person the import matched.
		Object matched = model.get(0);
		Field person = matched.getClass().getDeclaredField("person");
		person.setAccessible(true);
		assertEquals(known.getId(), ((Person) person.get(matched)).getId());
		assertNull(model.getValueAt(0, 4));
		assertNull(model.getValueAt(1, 4));
		assertEquals("Voksen", model.getValueAt(0, 2));
		assertEquals(newName, model.getValueAt(1, 1));
		// The known person is matched, not created again; the new one gets its row (saved in full by the sale).
		assertEquals(persons + 1, Database.count("select count(*) from person where partner_id = ?", TopTour.partnerID));
		JButton btnOK = TopTour.field(panel, "btnOK");
		// OK is clicked only once it is enabled; invokeLater keeps the test thread free to poll
		// the printer output.
		TopTour.waitFor(btnOK::isEnabled);
		SwingUtilities.invokeLater(btnOK::doClick);

		// The sale gives both a ticket and prints the new person's punch card from the saved row.
		TopTour.waitFor(() -> {
			try {
				return new String(Files.readAllBytes(TopTour.printed.toPath()), StandardCharsets.ISO_8859_1).contains(("Nils " + newName).toUpperCase());
			} catch (Exception e) {
				return false;
			}
		});
		// Joining tickets to persons by last name counts one ticket each for the matched and the
		// new person.
		assertEquals(2, Database.count("select count(*) from ixshow_tickets, person where show_id = ? and person.id = person_id and etternavn in (?, ?)",
				TopTour.showID, TopTour.PREFIX + "kjent", newName));
	}

	@AfterAll
	static void cleanUp() throws Exception {
		TopTour.cleanUp();
	}
}
