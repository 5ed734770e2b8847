/*
 * Drives PersonManager through four flows, each on a freshly started partner. Rows are inserted
 * straight into the database, then AcreditationGroup is reloaded through DatabaseWatcher and the
 * person-project cache through EfestivalCache, so the manager sees them. Approval is called
 * directly and checked against the stored status, the project link, and an SMS that TestServer.SMS
 * captured. The two accreditation tests find actions by their class names in the private actions
 * list. They fire those actions with invokeLater, so the test thread can answer the dialogs that
 * follow, and then wait until akkreditering records the print. The mail test builds the manager
 * under EkulturApplicationValues and restores the eFestival values at once.
 */
package com.dx.efestival.gui;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.ApplicationValues;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.web.TestServer;
import com.dx.efestival.Festival;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.accreditation.AccreditationTest;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Person;
import com.dx.ekultur.EkulturApplicationValues;
import com.dx.gui.SearchAndSortTable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Approving a volunteer who registered on the web: the person becomes active and joins the open
 * project, gets a new Min Side password (stored as md5), and the category's welcome text with the
 * password goes out as an SMS through the server's SMS gateway. Accrediting a person of the open
 * project prints the card through the print dialog and counts the print; mass accreditation skips
 * persons whose category has no card. In eKultur (no project filters) Send epost opens the mail.
 */
class PersonManagerTest {

	@Test
	void approvedVolunteerIsActiveInProjectAndGetsPasswordBySms() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Ordre project = Festival.openProject("Godkjenning", f.parse("2034-06-01"), f.parse("2034-06-03"));
		long category = insert("insert into akkrediterings_gruppe (partner_id, navn, motta_passord, velkomst_melding) values (?,?,1,?)", partnerID,
				PREFIX + "Frivillig", "Velkommen som frivillig!");
		// A mobile of 47 followed by the remainder of nanoTime mod 100000000 gives each run its
		// own number, so the SMS found below belongs to this run. Leading zeros drop: a remainder
		// of 12345 gives 4712345.
		String mobile = "47" + (System.nanoTime() % 100000000);
		long personID = insert("insert into person (partner_id, fornavn, etternavn, mobil, status, kategori_id) values (?,?,?,?,'registrert',?)",
				partnerID, "Sara", PREFIX + "Ny", mobile, category);
		// The category was inserted straight into the database, so the AcreditationGroup cache is
		// reloaded before the manager uses it.
		DatabaseWatcher.getInstance().reload(AcreditationGroup.class);
		Person person = DataObject.loadSingle(Person.class, "select * from person where id = ?", personID);

		PersonManager manager = new PersonManager();
		// Called directly, with no UI, and the results are read right after with no wait, so the
		// test relies on the call having finished its work when it returns.
		manager.approvePersons(Arrays.asList(person));

		DefaultDataObject stored = DataObject.loadSingle(DefaultDataObject.class, "select status, password from person where id = ?", personID);
		assertEquals("aktiv", stored.getValue("status"));
		assertEquals(1, Database.count("select count(*) from person_prosjekt where person_id = ? and prosjekt_id = ?", personID, project.getOrdreID()));
		Map<String, String> sms = TestServer.SMS.stream().filter(m -> mobile.equals(m.get("tlf"))).findFirst().orElse(null);
		assertNotNull(sms, "no SMS to " + mobile);
		// The password is the last word after "passord " at the end of the message; its md5 over
		// its bytes must equal the stored column, so the plain text went out in the SMS and the
		// column holds its hash.
		Matcher password = Pattern.compile("passord (\\S+)$").matcher(sms.get("melding"));
		assertTrue(sms.get("melding").startsWith("Velkommen som frivillig!") && password.find(), sms.get("melding"));
		assertEquals(TextUtil.md5(password.group(1).getBytes()), stored.getValue("password"));
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	@Test
	void accreditedPersonsCardPrintsAndTheAccreditationCountsThePrint() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Ordre project = Festival.openProject("Akkrediter", f.parse("2034-07-01"), f.parse("2034-07-03"));
		long category = AccreditationTest.categoryWithCard(partnerID);
		long personID = insert("insert into person (partner_id, fornavn, etternavn, kategori_id, status) values (?,?,?,?,'aktiv')", partnerID, "Ola",
				PREFIX + "Kort", category);
		insert("insert into person_prosjekt (person_id, prosjekt_id, status) values (?,?,'godkjent')", personID, project.getOrdreID());
		DatabaseWatcher.getInstance().reload(AcreditationGroup.class);
		// The person_prosjekt row was also inserted directly, so the project-membership cache is
		// reloaded too before the manager lists persons.
		EfestivalCache.getInstance().reloadPersonProject();

		PersonManager manager = new PersonManager();
		SearchAndSortTable table = Festival.field(manager, "table");
		PersonTableModel model = Festival.field(manager, "model");
		// A one-element array lets the lambda record the view row that holds the person; -1 means
		// not listed yet, and the loop keeps the last match.
		int[] row = { -1 };
		Festival.waitFor(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				row[0] = model.get(table.getOrigRow(i)).getId() == personID ? i : row[0];
			}
			return row[0] >= 0;
		});
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row[0], row[0]));
		Action accredit = null;
		// The accredit action is picked from the private actions list by its class's simple name;
		// if several match, the last one wins.
		for (Object action : (List<?>) Festival.field(manager, "actions")) {
			accredit = action.getClass().getSimpleName().equals("AccreditAction") ? (Action) action : accredit;
		}
		Action action = accredit;
		Festival.waitFor(action::isEnabled);
		// invokeLater keeps the test thread free while the action runs, so it can find the Print
		// dialog and press its button from outside.
		SwingUtilities.invokeLater(() -> action.actionPerformed(null));
		JDialog print = Festival.showingDialog("Print");
		SwingUtilities.invokeLater(() -> Festival.button(print, "Print").doClick());

		// The wait ends once antall for this person and project reaches 1, which shows that
		// exactly one print was counted.
		Festival.waitFor(() -> Festival.count("select antall from akkreditering where person_id = ? and ordre_id = ?", personID, project.getOrdreID()) == 1);
		DefaultDataObject printed = DataObject.loadSingle(DefaultDataObject.class, "select sist_skrevet_ut from akkreditering where person_id = ?", personID);
		assertNotNull(printed.getValue("sist_skrevet_ut"));
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	@Test
	void massAccreditationSkipsPersonsOfACategoryWithoutCardAndPrintsTheOthers() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Ordre project = Festival.openProject("Masse", f.parse("2034-08-01"), f.parse("2034-08-03"));
		long noCard = insert("insert into akkrediterings_gruppe (partner_id, navn) values (?,?)", partnerID, PREFIX + "Deltaker");
		// One category without a card and one with a card from AccreditationTest, so the same mass
		// run both skips a person and prints one.
		long withCard = AccreditationTest.categoryWithCard(partnerID);
		long skippedID = insert("insert into person (partner_id, fornavn, etternavn, kategori_id, status) values (?,?,?,?,'aktiv')", partnerID, "Tor",
				PREFIX + "Utenkort", noCard);
		long personID = insert("insert into person (partner_id, fornavn, etternavn, kategori_id, status) values (?,?,?,?,'aktiv')", partnerID, "Turid",
				PREFIX + "Medkort", withCard);
		for (long id : new long[] { skippedID, personID }) {
			insert("insert into person_prosjekt (person_id, prosjekt_id, status) values (?,?,'godkjent')", id, project.getOrdreID());
		}
		DatabaseWatcher.getInstance().reload(AcreditationGroup.class);
		EfestivalCache.getInstance().reloadPersonProject();

		PersonManager manager = new PersonManager();
		SearchAndSortTable table = Festival.field(manager, "table");
		Festival.waitFor(() -> table.getRowCount() == 2);
		Action massAccredit = null;
		for (Object action : (List<?>) Festival.field(manager, "actions")) {
			massAccredit = action.getClass().getSimpleName().equals("MassAccreditAction") ? (Action) action : massAccredit;
		}
		Action action = massAccredit;
		SwingUtilities.invokeLater(() -> action.actionPerformed(null));
		// The first dialog the action shows holds an option pane; setting NO_OPTION on it closes
		// it, and the action then goes on to the Print dialog.
		JOptionPane reprint = Festival.find(Festival.showingDialog(""), JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> reprint.setValue(JOptionPane.NO_OPTION));
		JDialog print = Festival.showingDialog("Print");
		SwingUtilities.invokeLater(() -> Festival.button(print, "Print").doClick());

		Festival.waitFor(() -> Festival.count("select antall from akkreditering where person_id = ? and ordre_id = ?", personID, project.getOrdreID()) == 1);
		// The person whose category has no card gets no akkreditering row at all, not even one
		// with a count of 0.
		assertEquals(0, Database.count("select count(*) from akkreditering where person_id = ?", skippedID));
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	@Test
	void sendMailToTheFilteredPersonsOpensTheMailInEkultur() throws Exception {
		long partnerID = Festival.start();
		insert("insert into person (partner_id, fornavn, etternavn, epost, status) values (?,?,?,?,'aktiv')", partnerID, "Kari", PREFIX + "Epost",
				"kari@demo.example");
		ApplicationValues efestival = ApplicationValues.getInstance();
		// ApplicationValues is swapped only around the constructor and restored in finally, so the
		// later tests run as eFestival even if construction throws.
		ApplicationValues.setInstance(new EkulturApplicationValues());
		PersonManager manager;
		try {
			manager = new PersonManager();
		} finally {
			ApplicationValues.setInstance(efestival);
		}
		// eKultur's manager has no mass accreditation to enable when the other tests open projects
		ProjectSelectionManager.getInstance().removeProjectListener(manager);
		SearchAndSortTable table = Festival.field(manager, "table");
		Festival.waitFor(() -> table.getRowCount() > 0);
		Action sendMail = null;
		for (Object action : (List<?>) Festival.field(manager, "actions")) {
			// Unlike the accreditation tests, this one matches the action by its nested type.
			sendMail = action instanceof PersonManager.SendMailAction ? (Action) action : sendMail;
		}
		Action action = sendMail;
		// The mail window must open on this fresh desktop, so the frame list below holds only what
		// this action opened.
		DXDesktopPane desktop = new DXDesktopPane();
		MainFrame.setDesktopPane(desktop);
		SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));

		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
		assertEquals(Arrays.asList("Send epost"), Arrays.stream(desktop.getAllFrames()).map(JInternalFrame::getTitle).collect(Collectors.toList()));
	}
}
