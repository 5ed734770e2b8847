/*
 * Drives a real login of the Swing client to check how this machine's cash register is chosen.
 * When the "kassenummer" setting has no usable register, login opens SelectCashRegisterDialog and
 * blocks, so login runs on its own thread while the test finds the dialog and clicks it on the
 * event thread. The chosen number is written back to the setting and taken silently by the next
 * login; cancelling the dialog makes login fail. BeforeAll creates a partner, a seller with a
 * BCrypt-hashed password and two registers, AfterAll deletes them, and AfterEach restores the
 * setting each test changed.
 */
package com.dx.ebillett;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.common.Settings;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionException;
import com.dx.ebillett.connection.DisconnectedListener;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Choosing this machine's cash register at login, and keeping it for the next logins.
 */
class CashRegisterManagerTest {

	/**
	 * The remainder keeps at most eight digits of the clock in the prefix, which still varies
	 * between runs.
	 */
	private static final String PREFIX = "kassetest" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;
	private static long first;
	private static long second;
	/**
	 * JUnit makes a new instance for each test, so each test saves the old value here before
	 * changing it, and restoreSetting writes it back.
	 */
	private String oldNumber;

	@BeforeAll
	static void setUp() throws Exception {
		// The register number is written to the settings file: a file of its own unless the
		// settings are already in use.
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", java.io.File.createTempFile("kassetest", ".properties").getPath());
		LoadingPage.setSilent(true);
		Setup.initialize();
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		// Called for its effect of creating the manager before the first login.
		CashRegisterManager.getInstance();
		// execute returns the generated id; partnerID ties the user and both registers to the
		// partner and is used again in cleanUp.
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 3, ?)",
				partnerID, PREFIX + "seller", BCrypt.hashpw("secret", BCrypt.gensalt()));
		first = Database.execute("insert into eb_kasse (p_id, navn) values (?, ?)", partnerID, "Luke 1");
		second = Database.execute("insert into eb_kasse (p_id, navn) values (?, ?)", partnerID, "Luke 2");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Login log rows go by username first, then the registers and users that point at the
		// partner, and the partner last.
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from eb_kasse where p_id = ?", partnerID);
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@AfterEach
	void restoreSetting() {
		Settings.getInstance().setValue("kassenummer", oldNumber);
	}

	@Test
	void registerChosenAtFirstLoginIsKeptForTheNext() throws Exception {
		oldNumber = Settings.getInstance().getValue("kassenummer");
		// With no stored number, login has to ask for a register.
		Settings.getInstance().setValue("kassenummer", null);

		CompletableFuture<Object> login = loginLater();
		Window dialog = awaitDialog();
		// The selection and the click run through invokeAndWait because Swing components are used
		// on the event thread; index 1 must be register "second" for the assertions below.
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JList.class).setSelectedIndex(1);
			button(dialog, "OK").doClick();
		});
		login.get(20, TimeUnit.SECONDS);
		assertEquals(second, CashRegisterManager.getInstance().getCashRegisterNumber());
		// The setting stores the chosen id as an integer; -1 is returned only if the key is
		// missing.
		assertEquals((int) second, Settings.getInstance().getValueAsInteger("kassenummer", -1));
		logout();
		// Logging out clears the current register.
		assertNull(CashRegisterManager.getInstance().getCashRegister());

		// The next login takes the stored register without asking.
		Connection.getInstance().login(PREFIX + "seller", "secret");
		assertEquals(second, CashRegisterManager.getInstance().getCashRegisterNumber());
		logout();
	}

	@Test
	void loginFailsWhenTheRemovedRegisterIsNotReplaced() throws Exception {
		oldNumber = Settings.getInstance().getValue("kassenummer");
		// -2 matches no register, since generated ids are positive, so login treats the stored
		// register as gone and asks again.
		Settings.getInstance().setValue("kassenummer", -2);

		CompletableFuture<Object> login = loginLater();
		Window dialog = awaitDialog();
		SwingUtilities.invokeAndWait(() -> button(dialog, "Avbryt").doClick());
		// handle turns the outcome into the throwable, or null on success, so the failure can be
		// inspected without get wrapping it in an ExecutionException.
		Throwable failure = login.handle((result, thrown) -> thrown).get(20, TimeUnit.SECONDS);
		assertTrue(failure instanceof ConnectionException);
		assertTrue(failure.getMessage().contains("Kan ikke logge inn uten salgspunkt"));
		assertFalse(Connection.getInstance().isConnected());
		// Cancelling leaves the stored number as it was.
		assertEquals(-2, Settings.getInstance().getValueAsInteger("kassenummer", -1));
	}

	/**
	 * Login blocks until the dialog is answered, so it runs on a new thread; the future completes
	 * with login's result or with whatever it threw.
	 */
	private CompletableFuture<Object> loginLater() {
		CompletableFuture<Object> login = new CompletableFuture<Object>();
		new Thread(() -> {
			try {
				login.complete(Connection.getInstance().login(PREFIX + "seller", "secret"));
			} catch (Throwable t) {
				login.completeExceptionally(t);
			}
		}).start();
		return login;
	}

	/**
	 * Polls up to 200 times, 100 ms apart (about 20 s), and accepts only a
	 * SelectCashRegisterDialog that is showing.
	 */
	private static Window awaitDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows())
				if (window instanceof SelectCashRegisterDialog && window.isShowing())
					return window;
			Thread.sleep(100);
		}
		throw new AssertionError("the cash register dialog did not show");
	}

	/**
	 * Disconnecting finishes asynchronously, so a listener's latch signals the end; it waits up to
	 * 10 s and then removes the listener so later disconnects do not reach it.
	 */
	private static void logout() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		DisconnectedListener listener = () -> done.countDown();
		Connection.getInstance().addDisconnectListener(listener);
		Connection.getInstance().disconnect(false);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		Connection.getInstance().removeDisconnectListener(listener);
	}

	/**
	 * Depth-first search through nested containers; the first button with exactly this text wins,
	 * and null means none.
	 */
	private static JButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText()))
				return (JButton) c;
			if (c instanceof Container) {
				JButton found = button((Container) c, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Same depth-first search, returning the first component of the given type or null.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
