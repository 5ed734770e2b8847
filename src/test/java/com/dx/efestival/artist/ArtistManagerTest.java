package com.dx.efestival.artist;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.Database;
import com.dx.efestival.Festival;
import com.dx.gui.CheckboxSearchFilter;
import com.dx.gui.SearchAndSortTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.text.SimpleDateFormat;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Artistmanager > Legg til i prosjekt: an artist shown under "Ikke i prosjekt" joins the open
 * project with the status chosen, and its members join the project too.
 */
class ArtistManagerTest {

	@Test
	void artistJoinsProjectWithItsMembers() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		long projectID = Festival.openProject("Artister", f.parse("2037-06-01"), f.parse("2037-06-03")).getOrdreID();
		long artistID = insert("insert into artist (partner_id, navn, status, antall_medlemmer) values (?,?,'booked',2)", partnerID, PREFIX + "Bandet");
		long[] members = new long[2];
		for (int i = 0; i < members.length; i++) {
			members[i] = insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Medlem" + i, PREFIX);
			insert("insert into artist_person (artist_id, person_id, type) values (?,?,'fast')", artistID, members[i]);
		}

		ArtistManager manager = new ArtistManager();
		SearchAndSortTable table = field(manager, "table");
		ArtistModel model = field(manager, "model");
		CheckboxSearchFilter notInProject = field(manager, "notProjectFilter");
		SwingUtilities.invokeAndWait(() -> notInProject.filter(true));
		int[] row = { -1 };
		Festival.waitFor(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				if (((Artist) model.get(table.getOrigRow(i))).getId() == artistID) {
					row[0] = i;
				}
			}
			return row[0] >= 0;
		});
		SwingUtilities.invokeAndWait(() -> table.getSelectionModel().setSelectionInterval(row[0], row[0]));

		Thread add = new Thread(() -> manager.getActions().get(2).actionPerformed(null));
		add.start();
		JDialog status = Festival.showingDialog("Velg status");
		SwingUtilities.invokeAndWait(() -> {
			Festival.button(status, "Booket").doClick();
			Festival.button(status, "OK").doClick();
		});
		add.join(20000);

		assertEquals(1, Database.count("select count(*) from artist_prosjekt where artist_id = ? and prosjekt_id = ? and status = 'booked'", artistID, projectID));
		for (long member : members) {
			assertEquals(1, Database.count("select count(*) from person_prosjekt where person_id = ? and prosjekt_id = ?", member, projectID));
		}
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}
}
