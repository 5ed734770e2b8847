/*
 * Drives the artist manager, its dialogs and the activity browser through Swing against a live
 * database, reading their private fields with Festival.field and seeding rows with insert under
 * PREFIX. Each test calls Festival.start for a partner id, and most open a project of their own
 * with distinct dates. Dialogs opened from other threads are found by title with
 * Festival.showingDialog, and their buttons are clicked on the event thread; Festival.waitFor
 * polls until a condition holds. Errors the application reports gather in Festival.ERRORS, which
 * most tests require to be empty at the end. addToProject and select share the step of finding an
 * artist's row in the manager's table.
 */
package com.dx.efestival.artist;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.Show;
import com.dx.efestival.Festival;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.gui.ActivityBrowser;
import com.dx.efestival.gui.ActivityTree;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.CheckboxSearchFilter;
import com.dx.gui.SearchAndSortTable;
import com.dx.treetable.JTreeTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/**
 * Artistmanager > Legg til i prosjekt: an artist shown under "Ikke i prosjekt" joins the open
 * project with the status chosen, and its members join the project too. An artist dragged from
 * the manager onto a show in the activity tree is put on its stage, and the fee report shows the
 * fee agreed for the project. "Finn byrå" lists the partner's suppliers, not its organisations, and
 * transports for an artist that fail to save leave none of their rows behind.
 */
class ArtistManagerTest {

	@Test
	void artistJoinsProjectWithItsMembers() throws Exception {
		// The returned partner id owns every row the test inserts.
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// getOrdreID gives the project id that the artist_prosjekt and person_prosjekt rows refer
		// to.
		long projectID = Festival.openProject("Artister", f.parse("2037-06-01"), f.parse("2037-06-03")).getOrdreID();
		// Two members are declared here to match the two persons linked below.
		long artistID = insert("insert into artist (partner_id, navn, status, antall_medlemmer) values (?,?,'booked',2)", partnerID, PREFIX + "Bandet");
		long[] members = new long[2];
		for (int i = 0; i < members.length; i++) {
			members[i] = insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Medlem" + i, PREFIX);
			insert("insert into artist_person (artist_id, person_id, type) values (?,?,'fast')", artistID, members[i]);
		}

		// "Booket" picks the status and "OK" confirms it; the row is then expected with status
		// 'booked'.
		addToProject(artistID, "Booket", "OK");

		assertEquals(1, Database.count("select count(*) from artist_prosjekt where artist_id = ? and prosjekt_id = ? and status = 'booked'", artistID, projectID));
		for (long member : members) {
			assertEquals(1, Database.count("select count(*) from person_prosjekt where person_id = ? and prosjekt_id = ?", member, projectID));
		}
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	@Test
	void cancellingTheStatusAddsNothingToTheProject() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		long projectID = Festival.openProject("Avbrutt", f.parse("2037-10-01"), f.parse("2037-10-03")).getOrdreID();
		long artistID = insert("insert into artist (partner_id, navn, status, antall_medlemmer) values (?,?,'booked',1)", partnerID, PREFIX + "Angreren");
		long memberID = insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Angrer", PREFIX);
		insert("insert into artist_person (artist_id, person_id, type) values (?,?,'fast')", artistID, memberID);

		// Only "Avbryt" is clicked, and flush lets pending work finish before the counts below are
		// taken.
		addToProject(artistID, "Avbryt");
		Festival.flush();

		// Counted over all projects, so no project may gain the artist.
		assertEquals(0, Database.count("select count(*) from artist_prosjekt where artist_id = ?", artistID));
		assertEquals(0, Database.count("select count(*) from person_prosjekt where person_id = ? and prosjekt_id = ?", memberID, projectID));
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	@Test
	void activityAndMealDialogsOpenWithNoProject() throws Exception {
		long partnerID = Festival.start();
		long artistID = insert("insert into artist (partner_id, navn, status) values (?,?,'booked')", partnerID, PREFIX + "Prosjektløse");
		Artist artist = DataObject.loadSingle(Artist.class, "select * from artist where id = ?", artistID);
		List<Person> members = Collections.emptyList();
		// The open project is saved and cleared so that both dialogs are built with no project,
		// then restored in finally only if one was open.
		Ordre open = ProjectSelectionManager.getInstance().getOrdre();
		Festival.open(null);
		try {
			new ArtistAddActivityDialog(artist, members).dispose();
			new ArtistAddFoodDialog(artist, members).dispose();
		} finally {
			if (open != null) {
				Festival.open(open);
			}
		}
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	@Test
	void artistDroppedOnShowGoesOnStage() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		long projectID = Festival.openProject("Scene", f.parse("2037-07-01"), f.parse("2037-07-03")).getOrdreID();
		long artistID = insert("insert into artist (partner_id, navn, status) values (?,?,'booked')", partnerID, PREFIX + "Solisten");
		insert("insert into artist_prosjekt (artist_id, prosjekt_id, status) values (?,?,'booked')", artistID, projectID);
		// The link was inserted straight in SQL, so Artist objects are reloaded to see it.
		DatabaseWatcher.getInstance().reload(Artist.class);
		// The show belongs to the project through ordre_id; its date and start time make up the
		// onstage value expected at the end.
		long showID = insert("insert into ixshow (p_id, tittel, dato, kl, ferdig_dato, ferdig_kl, ordre_id) values (?,?,'2037-07-02','20:00','2037-07-02','22:00',?)",
				partnerID, PREFIX + "Kveldskonsert", projectID);

		SearchAndSortTable artists = select(new ArtistManager(), artistID);
		// Exporting to a private clipboard yields the Transferable a drag from the table would
		// carry, with no real drag gesture.
		Clipboard drag = new Clipboard("drag");
		SwingUtilities.invokeAndWait(() -> artists.getTransferHandler().exportToClipboard(artists, drag, TransferHandler.COPY));
		Transferable dragged = drag.getContents(null);

		ActivityBrowser browser = new ActivityBrowser();
		JTreeTable view = ((ActivityTree) field(browser, "activityTree")).getView();
		// The browser is laid out inside a packed frame so that its tree rows have bounds for
		// getCellRect.
		SwingUtilities.invokeAndWait(() -> {
			JDesktopPane desktop = new JDesktopPane();
			desktop.add(browser);
			JFrame frame = new JFrame();
			frame.add(desktop);
			frame.pack();
		});
		// A one-element array lets the lambda store the row it found; the last matching row wins.
		int[] row = { -1 };
		Festival.waitFor(() -> {
			for (int i = 0; i < view.getTree().getRowCount(); i++) {
				Object node = ((DefaultMutableTreeNode) view.getTree().getPathForRow(i).getLastPathComponent()).getUserObject();
				if (node instanceof Show && ((Show) node).getShowID() == showID) {
					row[0] = i;
				}
			}
			return row[0] >= 0;
		});
		Rectangle cell = view.getCellRect(row[0], 0, true);
		// The drop point lies 5 pixels into the first column, halfway down the show's row.
		Festival.drop(view, new Point(cell.x + 5, cell.y + cell.height / 2), DnDConstants.ACTION_COPY, dragged);

		// The dialog title joins the artist's name and the show's name.
		JDialog onStage = Festival.showingDialog("Legg " + PREFIX + "Solisten til " + PREFIX + "Kveldskonsert");
		SwingUtilities.invokeAndWait(() -> Festival.button(onStage, "OK").doClick());
		// The stage time must equal the show's start, 2037-07-02 20:00.
		Festival.waitFor(() -> Festival.count("select count(*) from artist_show where artist_id = ? and frs_id = ? and onstage = '2037-07-02 20:00'",
				artistID, showID) == 1);
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	@Test
	void feeReportShowsTheAgreedFee() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		long projectID = Festival.openProject("Honorar", f.parse("2037-08-01"), f.parse("2037-08-03")).getOrdreID();
		long artistID = insert("insert into artist (partner_id, navn, status) values (?,?,'booked')", partnerID, PREFIX + "Kvartetten");
		// The agreed fee lives on the artist's link to the project, not on the artist.
		insert("insert into artist_prosjekt (artist_id, prosjekt_id, status, honorar) values (?,?,'booked',25000)", artistID, projectID);
		DatabaseWatcher.getInstance().reload(Artist.class);

		ArtistManager manager = new ArtistManager();
		select(manager, artistID);
		ArtistFeeReport report = field(manager, "artistFeeReport");
		// The report runs on its own thread so the test can poll for its file meanwhile.
		new Thread(() -> report.actionPerformed(null)).start();

		String[] written = { "" };
		Festival.waitFor(() -> {
			// Files in the temporary folder start with artist-fee- and the artist id. A file
			// counts only once both its heading and its "Sum;" line are present, so a partly
			// written file is skipped; a read failure just means another poll.
			for (File file : new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith("artist-fee-" + artistID))) {
				try {
					String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
					if (text.startsWith("Artisthonorar for " + PREFIX + "Kvartetten") && text.contains("Sum;")) {
						written[0] = text;
					}
				} catch (IOException e) {
					// not written yet
				}
			}
			return !written[0].isEmpty();
		});
		// The report separates columns with semicolons; the amount 25000 is in the fourth column.
		assertTrue(written[0].contains("Avtalt honorar;;;25000"), written[0]);
		assertTrue(written[0].contains("Sum;;;25000"), written[0]);
	}

	@Test
	void findAgencyListsSuppliersNotOrganisations() throws Exception {
		Festival.start();
		// The agency keeps the supplier-only flag that create gives it; only the organisation sets
		// it to false.
		Supplier agency = DataObject.create(Supplier.class);
		agency.setName(PREFIX + "Byrået");
		agency.save();
		Supplier organisation = DataObject.create(Supplier.class);
		organisation.setName(PREFIX + "Korpset");
		organisation.setSupplierOnly(false);
		organisation.save();

		SelectSupplierDialog dialog = new SelectSupplierDialog();
		DXAbstractTableModel<Supplier> model = field(dialog, "model");
		// Waiting for the agency shows the list has loaded, and flush lets any later loading
		// finish before the organisation's absence is checked.
		Festival.waitFor(() -> model.indexOf(agency) >= 0);
		Festival.flush();
		assertEquals(-1, model.indexOf(organisation));
		dialog.dispose();
	}

	@Test
	void failedTransportLeavesNoRowsBehind() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long projectID = Festival.openProject("Artisttransport", f.parse("2037-09-01 00:00"), f.parse("2037-09-03 00:00")).getOrdreID();
		long artistID = insert("insert into artist (partner_id, navn, status, antall_medlemmer) values (?,?,'booked',1)", partnerID, PREFIX + "Duoen");
		long memberID = insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Vokalist", PREFIX);
		insert("insert into artist_person (artist_id, person_id, type) values (?,?,'fast')", artistID, memberID);
		long activityID = insert("insert into aktivitet (partner_id, ordre_id, navn, tid_fra, tid_til) values (?,?,?,?,?)", partnerID, projectID,
				"Lydprøve", f.parse("2037-09-02 14:00"), f.parse("2037-09-02 15:00"));
		Artist artist = DataObject.loadSingle(Artist.class, "select * from artist where id = ?", artistID);
		// Members are the persons linked to the artist through artist_person.
		List<Person> members = DataObject.load(Person.class, "select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id", artistID);
		ArtistActivityTransportDialog dialog = new ArtistActivityTransportDialog(artist, DataObject.loadSingle(Activity.class, "select * from aktivitet where id = ?", activityID),
				null, members, 1);
		// a departure name longer than the column takes makes the second save fail
		JTextField departureName = field(field(dialog, "departurePanel"), "txtName");
		// 30 copies of a 21-character phrase give 630 characters.
		departureName.setText(String.join("", Collections.nCopies(30, "Avreise fra hotellet ")));
		// The OK handler is called directly, with the OK button as the event source.
		dialog.actionPerformed(new ActionEvent(field(dialog, "btnOK"), ActionEvent.ACTION_PERFORMED, "OK"));
		Festival.flush();

		// removeIf both checks that an error mentioning "navn" was reported and removes it from
		// the shared list.
		assertTrue(Festival.ERRORS.removeIf(message -> message.contains("navn")), Festival.ERRORS.toString());
		// Neither the transport activity nor the member's link to an activity may remain after the
		// failed save.
		assertEquals(0, Database.count("select count(*) from aktivitet where ordre_id = ? and type = 'transport'", projectID));
		assertEquals(0, Database.count("select count(*) from aktivitet_person where person_id = ?", memberID));
		dialog.dispose();
	}

	/** The artist's row selected in the manager's table, once it is listed. */
	/**
	 * Runs Legg til i prosjekt on the artist, shown under "Ikke i prosjekt", and clicks the buttons
	 * in the status dialog in turn.
	 */
	private static void addToProject(long artistID, String... buttons) throws Exception {
		// Turning on the not-in-project filter on the event thread makes the manager list the
		// artist under "Ikke i prosjekt".
		ArtistManager manager = new ArtistManager();
		CheckboxSearchFilter notInProject = field(manager, "notProjectFilter");
		SwingUtilities.invokeAndWait(() -> notInProject.filter(true));
		select(manager, artistID);

		// The manager's third action runs off the test thread so the test can find and click the
		// status dialog while the action is still running.
		Thread add = new Thread(() -> manager.getActions().get(2).actionPerformed(null));
		add.start();
		JDialog status = Festival.showingDialog("Velg status");
		SwingUtilities.invokeAndWait(() -> {
			for (String button : buttons) {
				Festival.button(status, button).doClick();
			}
		});
		// Waits at most 20 s for the action to end.
		add.join(20000);
	}

	/**
	 * Waits until the artist appears in the filtered, sorted table, mapping each view row to the
	 * model through getOrigRow, and selects the last matching row on the event thread. The table
	 * is returned for tests that also drag from it.
	 */
	private static SearchAndSortTable select(ArtistManager manager, long artistID) throws Exception {
		SearchAndSortTable table = field(manager, "table");
		ArtistModel model = field(manager, "model");
		int[] row = { -1 };
		Festival.waitFor(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				if (model.get(table.getOrigRow(i)).getId() == artistID) {
					row[0] = i;
				}
			}
			return row[0] >= 0;
		});
		SwingUtilities.invokeAndWait(() -> table.getSelectionModel().setSelectionInterval(row[0], row[0]));
		return table;
	}
}
