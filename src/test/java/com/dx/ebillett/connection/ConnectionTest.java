/*
 * Tests Connection's login and logout against real ixusers rows. setUp makes a partner and four
 * level-3 users that differ in password form, inactive flag and ebillett flag; cleanUp removes
 * their login log, the users and the partner. Each test works on the shared Connection singleton,
 * and each successful login ends in a disconnect, so the next test starts logged out whatever the
 * order. Recorder counts connect and disconnect calls and releases a latch on disconnected, so a
 * test can wait for a session to end.
 */
package com.dx.ebillett.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.common.GenericAction;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.PartnerCombo;
import com.dx.ebillett.gui.ToglePrintAction;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.PartnerModel;
import com.dx.ebillett.models.Setup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Logging in to eBillett against the database, and logging out.
 */
class ConnectionTest {

	private static final String PREFIX = "conntest" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;

	@BeforeAll
	static void setUp() throws Exception {
		// The settings file goes to a temp file only when dx.settings is unset, so a value already
		// set is kept.
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", java.io.File.createTempFile("conntest", ".properties").getPath());
		LoadingPage.setSilent(true);
		Setup.initialize();
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		// seller has a hashed password and full access, old has a plain-text password, gone is
		// inactive, and festival has no eBillett access.
		addUser("seller", BCrypt.hashpw("secret", BCrypt.gensalt()), false, true);
		addUser("old", "plain", false, true);
		addUser("gone", BCrypt.hashpw("secret", BCrypt.gensalt()), true, true);
		addUser("festival", BCrypt.hashpw("secret", BCrypt.gensalt()), false, false);
	}

	private static void addUser(String name, String password, boolean inactive, boolean ebillett) throws Exception {
		// Every user is level 3; the name gets the run's prefix.
		Database.execute("insert into ixusers (p_id, username, auth_level, password, inaktiv, ebillett) values (?, ?, 3, ?, ?, ?)",
				partnerID, PREFIX + name, password, inactive, ebillett);
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// The login log is keyed by username, so it is matched by the prefix.
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@Test
	void rightPasswordLogsInAndLogoutEndsTheSession() throws Exception {
		Recorder recorder = new Recorder();
		Connection.getInstance().addConnectionListener(recorder);
		Connection.getInstance().addDisconnectListener(recorder);
		// Door sale asks level 3: closed before login, open to this level-3 user after it.
		ToglePrintAction doorSale = GenericAction.loadAction(ToglePrintAction.class);
		assertFalse(doorSale.isEnabled());
		try {
			AccessToken token = Connection.getInstance().login(PREFIX + "seller", "secret");
			assertNotNull(token);
			assertTrue(Connection.getInstance().isConnected());
			assertEquals(partnerID, Connection.getInstance().getPartner().getPartnerID());
			assertEquals(3, token.getAuthorizationLevel());
			assertEquals(1, recorder.connects);
			// A successful login writes one row with status 'ok' to the login log.
			assertEquals(1, Database.count("select count(*) from user_login_log where username = ? and status = 'ok'", PREFIX + "seller"));
			assertTrue(doorSale.isEnabled());

			// Logs out through the menu action; the null event is passed as is.
			GenericAction.loadAction(LogoutAction.class).actionPerformed(null);
			// The session ends asynchronously, so the test waits up to 10 seconds for
			// disconnected.
			assertTrue(recorder.disconnected.await(10, TimeUnit.SECONDS));
			assertFalse(Connection.getInstance().isConnected());
			assertEquals(null, Connection.getInstance().getAccessToken());
			assertEquals(1, recorder.disconnects);
			assertFalse(doorSale.isEnabled());
		} finally {
			// The recorder is unregistered so the logins of other tests don't reach it.
			Connection.getInstance().removeConnectionListener(recorder);
			Connection.getInstance().removeDisconnectListener(recorder);
		}
	}

	@Test
	void plainTextPasswordOfOldRowsStillWorks() throws Exception {
		Recorder recorder = new Recorder();
		Connection.getInstance().addDisconnectListener(recorder);
		try {
			assertNotNull(Connection.getInstance().login(PREFIX + "old", "plain"));
			// The session is ended so the next test starts logged out.
			Connection.getInstance().disconnect(false);
			assertTrue(recorder.disconnected.await(10, TimeUnit.SECONDS));
		} finally {
			Connection.getInstance().removeDisconnectListener(recorder);
		}
	}

	@Test
	void wrongPasswordIsRefusedAndLogged() throws Exception {
		ConnectionException e = assertThrows(ConnectionException.class, () -> Connection.getInstance().login(PREFIX + "seller", "wrong"));
		// A refused password is refused with this message.
		assertTrue(e.getMessage().contains("Ugyldig bruker eller passord"));
		assertFalse(Connection.getInstance().isConnected());
		// Only this test logs seller in with a wrong password, so exactly one 'failed' row is
		// expected.
		assertEquals(1, Database.count("select count(*) from user_login_log where username = ? and status = 'failed'", PREFIX + "seller"));
	}

	@Test
	void inactiveUserIsRefused() {
		ConnectionException e = assertThrows(ConnectionException.class, () -> Connection.getInstance().login(PREFIX + "gone", "secret"));
		// An inactive user gets the same message as a wrong password.
		assertTrue(e.getMessage().contains("Ugyldig bruker eller passord"));
		assertFalse(Connection.getInstance().isConnected());
	}

	@Test
	void userWithoutEbillettAccessIsRefused() {
		ConnectionException e = assertThrows(ConnectionException.class, () -> Connection.getInstance().login(PREFIX + "festival", "secret"));
		// A user without eBillett access gets a different message from a bad login.
		assertTrue(e.getMessage().contains("har ikke rettigheter"));
		assertFalse(Connection.getInstance().isConnected());
	}

	@Test
	void partnerRemovedAfterLoginLeavesThePartnerCombo() throws Exception {
		// The main window's partner combo, filled from the model at login.
		InternalModel.initialize(true);
		PartnerCombo[] combo = new PartnerCombo[1];
		// The combo is built on the event thread; the one-element array carries it out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> combo[0] = new PartnerCombo());
		PartnerModel model = (PartnerModel) combo[0].getModel();
		Recorder recorder = new Recorder();
		Connection.getInstance().addDisconnectListener(recorder);
		// The user and the second partner are inserted after the combo exists.
		addUser("combo", BCrypt.hashpw("secret", BCrypt.gensalt()), false, true);
		long otherID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "annen");
		try {
			assertNotNull(Connection.getInstance().login(PREFIX + "combo", "secret"));
			Partner other = DataObject.loadSingle(Partner.class, "select * from ixpartner where partner_id = ?", otherID);
			// The model is told about the second partner directly; the empty invokeAndWait waits
			// for the resulting updates on the event thread.
			InternalModel.getInstance().objectsAdded(List.of(other));
			SwingUtilities.invokeAndWait(() -> {});
			// The combo holds the user's own partner and the second partner.
			assertEquals(2, combo[0].getItemCount());

			List<ListDataEvent> removed = new ArrayList<ListDataEvent>();
			// Only removals are recorded.
			model.addListDataListener(new ListDataListener() {
				public void intervalAdded(ListDataEvent e) {
				}

				public void intervalRemoved(ListDataEvent e) {
					removed.add(e);
				}

				public void contentsChanged(ListDataEvent e) {
				}
			});
			InternalModel.getInstance().objectsRemoved(List.of(other));
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals(1, combo[0].getItemCount());
			assertEquals(1, removed.size());
			// The second partner was the combo's second item, at index 1.
			assertEquals(1, removed.get(0).getIndex0());
		} finally {
			Connection.getInstance().disconnect(false);
			assertTrue(recorder.disconnected.await(10, TimeUnit.SECONDS));
			Connection.getInstance().removeDisconnectListener(recorder);
			// The combo's model and InternalModel are taken off the connection's listeners, so
			// later logins don't reach them.
			Connection.getInstance().removeConnectionListener(model);
			Connection.getInstance().removeConnectionListener(InternalModel.getInstance());
			// The second partner is not this run's partnerID, so cleanUp would leave it; it is
			// deleted here.
			Database.execute("delete from ixpartner where partner_id = ?", otherID);
		}
	}

	/**
	 * A new Recorder is made in each test, so its counts and its one-shot latch belong to that
	 * test's session alone.
	 */
	static class Recorder implements ConnectionListener, DisconnectedListener {
		int connects;
		int disconnects;
		final CountDownLatch disconnected = new CountDownLatch(1);

		public void connect() {
			connects++;
		}

		public void disconnect() {
			disconnects++;
		}

		public String getDescription() {
			return null;
		}

		public void disconnected() {
			disconnected.countDown();
		}
	}
}
