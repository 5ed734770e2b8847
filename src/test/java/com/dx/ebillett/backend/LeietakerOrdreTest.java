/*
 * Drives the Vedlikehold editors Leietaker and Ordrer directly, with no parent frame, under a
 * level-1 user of a partner created in setUp. After each save, the test checks the database rows
 * and the last row of a freshly built LeietakerTable or OrdreTable. Each new object follows the
 * same order: the row is created with DataObject.create, OrdreCache is synched, then the editor is
 * built, filled and saved. PREFIX keeps this run's names unique, so cleanUp can match login log
 * rows by name pattern.
 */
package com.dx.ebillett.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dx.common.BCrypt;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;
import com.dx.gui.DateField;

import java.awt.Frame;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Vedlikehold - Leietakere and Ordrer: a tenant and an order made in their editors are stored and
 * listed, the order under its tenant.
 */
class LeietakerOrdreTest {

	/**
	 * System.nanoTime() % 100000000 adds up to eight digits, for example "ordretest12345678-".
	 */
	private static final String PREFIX = "ordretest" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;

	@BeforeAll
	static void setUp() throws Exception {
		// A temporary settings file is used only when no dx.settings is set yet, for example by an
		// earlier test class in the same JVM.
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", java.io.File.createTempFile("ordretest", ".properties").getPath());
		LoadingPage.setSilent(true);
		Setup.initialize();
		// Connection is a shared singleton, so application values set by another test class are
		// kept.
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("Backend", "eadmin.exe"));
		OrdreCache.getInstance();
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		// The admin's password is stored as a bcrypt hash of "secret", the value passed to login
		// below.
		Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 1, ?)",
				partnerID, PREFIX + "admin", BCrypt.hashpw("secret", BCrypt.gensalt()));
		// The level is set before login, and cleanUp sets it back to 9.
		Connection.getInstance().setLoginAuthorizationLevel(1);
		Connection.getInstance().login(PREFIX + "admin", "secret");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Logging out first means no session is left open while its user and partner rows are
		// deleted.
		UserSetupPageTest.logout();
		Connection.getInstance().setLoginAuthorizationLevel(9);
		// Orders are deleted before the tenants, and users before their partner.
		Database.execute("delete from ordre where p_id = ?", partnerID);
		Database.execute("delete from ixleietaker where p_id = ?", partnerID);
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@Test
	void aTenantAndItsOrderAreSavedAndListed() throws Exception {
		// As NyLeietakerAction: the row is made first, then edited.
		com.dx.ebillett.backend.models.Leietaker row = DataObject.create(com.dx.ebillett.backend.models.Leietaker.class);
		OrdreCache.getInstance().synch();
		Leietaker tenantEditor = new Leietaker((Frame) null, row, true);
		tenantEditor.txtNavn.setText("Korpset");
		tenantEditor.txtEpost.setText("post@korpset.example");
		tenantEditor.save();
		// The table is built after the save so that it loads the new tenant. flush then lets its
		// queued event-thread work finish before the last row is read.
		LeietakerTable tenants = new LeietakerTable();
		flush();
		assertEquals("Korpset", cell(UserSetupPageTest.find(tenants, JTable.class).get(0), 0));

		// As NyOrdreAction.
		Ordre ordre = DataObject.create(Ordre.class);
		OrdreCache.getInstance().synch();
		Ordrer orderEditor = new Ordrer((Frame) null, ordre, true);
		// The first text field on the detail page is taken as the order's name, and the first two
		// date fields as its start and end.
		UserSetupPageTest.find((java.awt.Container) orderEditor.detailPage.getComponent(), JTextField.class).get(0).setText("Vårkonsert");
		List<DateField> dates = UserSetupPageTest.find((java.awt.Container) orderEditor.detailPage.getComponent(), DateField.class);
		dates.get(0).setDate(Util.getDate("01.05.2030"));
		dates.get(1).setDate(Util.getDate("02.05.2030"));
		// Selects the combo's second entry. The query below checks that the order ended up linked
		// to this partner's tenant.
		orderEditor.cmbLeietaker.setSelectedIndex(1);
		orderEditor.save();
		OrdreTable orders = new OrdreTable(false);
		flush();

		// The order's leietaker_id is compared with the tenant's leietaker_nr_dx, not with its row
		// id.
		long tenantNumber = Database.count("select leietaker_nr_dx from ixleietaker where p_id = ?", partnerID);
		assertEquals(1, Database.count("select count(*) from ordre where p_id = ? and navn = 'Vårkonsert' and leietaker_id = ?",
				partnerID, tenantNumber));
		JTable table = orders.getTable();
		assertEquals("Vårkonsert", cell(table, 1));
		assertEquals("Korpset", cell(table, 2));
	}

	@Test
	void anOrderEndingBeforeItStartsIsRefused() throws Exception {
		Ordre ordre = DataObject.create(Ordre.class);
		Ordrer editor = new Ordrer((Frame) null, ordre, true);
		UserSetupPageTest.find((java.awt.Container) editor.detailPage.getComponent(), JTextField.class).get(0).setText("Feil");
		List<DateField> dates = UserSetupPageTest.find((java.awt.Container) editor.detailPage.getComponent(), DateField.class);
		// Start 02.05.2030 and end 01.05.2030: the end is a day before the start, so save must
		// throw.
		dates.get(0).setDate(Util.getDate("02.05.2030"));
		dates.get(1).setDate(Util.getDate("01.05.2030"));
		assertThrows(DatabaseValidationException.class, editor::save);
	}

	private static Object cell(JTable table, int column) {
		// Reads the table's last row in model coordinates, where a row just saved is expected.
		return table.getModel().getValueAt(table.getRowCount() - 1, column);
	}

	private static void flush() throws Exception {
		// An empty task run with invokeAndWait returns only after every event-thread task queued
		// before it has run.
		SwingUtilities.invokeAndWait(() -> { });
	}
}
