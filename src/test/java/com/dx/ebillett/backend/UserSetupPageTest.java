/*
 * Adds a user on the Grunnopplysninger page and checks the stored password and login. The page's
 * save opens a password dialog, so save runs on another thread while the test finds the dialog
 * among the open windows, fills it in and clicks OK. The test then waits for save and for the
 * password column to be filled. Last, it logs out and logs in as the new user. The helpers logout
 * and find are package-visible and are also used by LeietakerOrdreTest and ShowEditorTest.
 */
package com.dx.ebillett.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Grunnopplysninger - Brukerer: a user added on the page gets a bcrypt password in the password
 * dialog and can then log in to the Backend.
 */
class UserSetupPageTest {

	private static final String PREFIX = "usertest" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;

	@BeforeAll
	static void setUp() throws Exception {
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", java.io.File.createTempFile("usertest", ".properties").getPath());
		LoadingPage.setSilent(true);
		Setup.initialize();
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("Backend", "eadmin.exe"));
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 1, ?)",
				partnerID, PREFIX + "admin", BCrypt.hashpw("secret", BCrypt.gensalt()));
		// The level is set here, but the login itself is done inside the test.
		Connection.getInstance().setLoginAuthorizationLevel(1);
	}

	@AfterAll
	static void cleanUp() throws Exception {
		logout();
		Connection.getInstance().setLoginAuthorizationLevel(9);
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@Test
	void anAddedUserGetsABcryptPasswordAndLogsIn() throws Exception {
		Connection.getInstance().login(PREFIX + "admin", "secret");
		UserSetupPage page = new UserSetupPage(null);
		JTable table = find(page, JTable.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			// The first page action adds a row. The new row's editor component is cast to a text
			// field to type the user name into it.
			page.getActions().get(0).actionPerformed(null);
			int row = table.getRowCount() - 1;
			((JTextField) table.getEditorComponent()).setText(PREFIX + "kari");
			// Column 2 is set to 1, the auth_level the check after login expects.
			table.setValueAt(1, row, 2);
		});
		// save runs off the test thread, so the test can go on to find and answer the dialog that
		// save opens.
		CompletableFuture<Void> saving = CompletableFuture.runAsync(() -> {
			try {
				page.save();
			} catch (Exception e) {
				// Checked exceptions are wrapped, so a failing save shows up through saving.get.
				throw new RuntimeException(e);
			}
		});
		EditPasswordPanel dialog = passwordDialog();
		SwingUtilities.invokeAndWait(() -> {
			// Only enabled password fields get "hemmelig", the password used for the new user's
			// login below.
			for (JPasswordField field : find(dialog, JPasswordField.class))
				if (field.isEnabled())
					field.setText("hemmelig");
			for (AbstractButton button : find(dialog, AbstractButton.class))
				if ("OK".equals(button.getText()))
					button.doClick();
		});
		// Waits up to 10 seconds for save to end.
		saving.get(10, TimeUnit.SECONDS);
		// Polls every 100 ms, up to 100 times, while Database.isEmpty holds for a password row of
		// the new user.
		for (int i = 0; i < 100 && Database.isEmpty("select count(*) from ixusers where username = ? and password is not null", PREFIX + "kari"); i++)
			Thread.sleep(100);

		String hash = (String) com.dx.db.DataObject.loadSingle(com.dx.db.DefaultDataObject.class,
				"select password from ixusers where username = ?", PREFIX + "kari").getValue("password");
		// Bcrypt hashes made by this scheme begin with "$2a$".
		assertTrue(hash.startsWith("$2a$"));
		assertEquals(1, Database.count("select auth_level from ixusers where username = ?", PREFIX + "kari"));
		// The admin session is ended before logging in as the new user.
		logout();
		assertNotNull(Connection.getInstance().login(PREFIX + "kari", "hemmelig"));
		// The new user is checked to belong to the admin's partner.
		assertEquals(partnerID, Connection.getInstance().getPartner().getPartnerID());
	}

	private static EditPasswordPanel passwordDialog() throws Exception {
		// Checks all windows every 100 ms, up to 100 times. The first showing EditPasswordPanel is
		// returned, and after about 10 seconds the test fails.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows())
				if (window instanceof EditPasswordPanel && window.isShowing())
					return (EditPasswordPanel) window;
			Thread.sleep(100);
		}
		throw new AssertionError("no password dialog");
	}

	/**
	 * Disconnects only when a session is open, then waits up to about 10 seconds for isConnected
	 * to turn false.
	 */
	static void logout() throws Exception {
		if (Connection.getInstance().isConnected())
			Connection.getInstance().disconnect(false);
		for (int i = 0; i < 100 && Connection.getInstance().isConnected(); i++)
			Thread.sleep(100);
	}

	/**
	 * Searches depth first in component order. The container itself is never included, and a
	 * matching component that is also a container is searched as well.
	 */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}
}
