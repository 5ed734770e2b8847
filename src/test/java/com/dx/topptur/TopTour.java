/*
 * Shared fixture for all test classes in the package. start does the whole setup once per JVM, and
 * every other helper relies on the ids it fills. It runs the printer process on a temporary port
 * file, configures settings and error handling, inserts the partner's rows and logs in. partnerID
 * is assigned last, so it doubles as the started flag. cleanUp deletes everything tied to the
 * partner, children before parents. waitFor and answer let tests poll asynchronous work and handle
 * dialogs from the test thread.
 */
package com.dx.topptur;

import com.dx.common.BCrypt;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogInterface;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Settings;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Setup;
import com.dx.efestival.model.Person;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The TopTour client logged in for tests, as TopTourClient.main sets it up: a partner of its own
 * with the participant function and category, a current tour (ixshow with a sale row, a price and
 * the "3 topper" activity), a user of level 1 and the serial printer stand-in stubs/bin/ticket-printer.
 * Errors the program shows are collected in ERRORS or closed by closeMessage.
 */
final class TopTour {
	/**
	 * nanoTime modulo 100000000 adds up to eight digits, for example "topp12345678", so names from
	 * this run do not match rows left by other runs.
	 */
	static final String PREFIX = "topp" + System.nanoTime() % 100000000;
	/**
	 * A CopyOnWriteArrayList, so messages can be added from any thread while tests read the list.
	 */
	static final List<String> ERRORS = new CopyOnWriteArrayList<String>();
	/**
	 * These stay 0 until start succeeds; the other tests use them as keys in their queries.
	 */
	static long partnerID, showID, priceID, activityID;
	/**
	 * The file the printer process writes; tests search it for upper-case names.
	 */
	static File printed;
	private static Process printer;

	private TopTour() {
	}

	/**
	 * synchronized so two test classes starting at once cannot run the setup twice.
	 */
	static synchronized void start() throws Exception {
		// A non-zero partnerID means setup is done, so repeat calls from later test classes return
		// at once.
		if (partnerID != 0)
			return;
		File dir = Files.createTempDirectory("topptur").toFile();
		// Only set when not given, so a settings file configured outside the tests is kept.
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", new File(dir, "settings.properties").getPath());
		// A six-digit zero-padded suffix from nanoTime modulo 1000000, for example "prn000042",
		// gives each run its own port path.
		String port = new File(dir, "prn" + String.format("%06d", System.nanoTime() % 1000000)).getPath();
		// RXTX accepts the paths listed in this property as serial ports, so the port file can be
		// opened like a device.
		System.setProperty("gnu.io.rxtx.SerialPorts", port);
		printed = new File(dir, "printed.txt");
		printer = new ProcessBuilder("stubs/bin/ticket-printer", port, printed.getPath()).start();
		printer.getInputStream().read(); // the stand-in's first line: its port is ready
		// The printer process is destroyed when the JVM exits, even if cleanUp never runs.
		Runtime.getRuntime().addShutdownHook(new Thread(printer::destroy));
		Settings.getInstance().setValue("printer-port", port);
		Settings.getInstance().setValue("skriv-klippekort", true);
		LoadingPage.setSilent(true);
		Setup.initialize();
		Connection.getInstance().setApplicationValues(new TopTourApplicationValues("topptur.exe", "Topptur"));
		// Error reports are recorded in ERRORS instead of being shown, for both the plain and the
		// parented variant.
		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialogInterface() {
			public void showError(Throwable t, String title, String message) {
				ERRORS.add(message);
			}

			public void showError(JDialog parent, Throwable t, String title, String message) {
				ERRORS.add(message);
			}
		});
		GuiUtil.setMainFrame(new MainFrame("Topptur"));
		// Database.execute returns the generated key, which becomes the partner id for every row
		// below.
		long id = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		// The stored password is a BCrypt hash of "secret", the plain text passed to login below.
		Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 1, ?)", id, PREFIX + "user",
				BCrypt.hashpw("secret", BCrypt.gensalt()));
		Database.execute("insert into funksjon (partner_id, navn, standard_funksjon_id) values (?, 'Deltaker', 2)", id);
		Database.execute("insert into akkrediterings_gruppe (partner_id, navn, standard_kategori) values (?, 'Deltaker', 2)", id);
		// The tour is dated today, so it counts as the current one.
		showID = Database.execute("insert into ixshow (p_id, tittel, heading, sal, registrering, dato, kl, ferdig_dato, ferdig_kl) "
				+ "values (?, 'Topptur', 'BOT', 'Bod\u00f8', 1, date(now()), '08:00', date(now()), '20:00')", id);
		Database.execute("insert into ixshow_sale (ixshow_id, totalt_antall_for_salg) values (?, 10000)", showID);
		priceID = Database.execute("insert into ixshow_prices (show_id, partner_id, text, price) values (?, ?, 'Voksen', 100)", showID, id);
		// The activity is tied to the tour through frs_id.
		activityID = Database.execute("insert into aktivitet (partner_id, frs_id, navn) values (?, ?, '3 topper')", id, showID);
		Connection.getInstance().addConnectionListener(new TopTourConstants());
		TopTourShowManager.initialize();
		GenericAction.loadAction(DoTransAction.class); // made before the login, with the basket, as by TopTourClient
		Connection.getInstance().setLoginAuthorizationLevel(1);
		Connection.getInstance().login(PREFIX + "user", "secret");
		// Set only after a successful login; if any step above throws, it stays 0 and the next
		// call repeats the setup.
		partnerID = id;
	}

	/** Deletes the rows of the test partner (for @AfterAll). */
	static void cleanUp() throws Exception {
		if (partnerID == 0)
			return;
		// Ordered so that rows referring to others go first, for example settlement before
		// payment_transaction before purchase. Each statement takes partnerID as its only
		// parameter.
		String[] sql = {
				"delete from settlement where payment_transaction_id in (select payment_transaction.id from payment_transaction, purchase where purchase_id = purchase.id and partner_id = ?)",
				"delete from payment_transaction where purchase_id in (select id from purchase where partner_id = ?)",
				"delete from purchase_item where partner_id = ?", "delete from purchase where partner_id = ?",
				"delete from eb_betaling where trans_id in (select id from eb_transaksjoner where p_id = ?)", "delete from eb_transaksjoner where p_id = ?",
				"delete from aktivitet_person where aktivitet_id in (select id from aktivitet where partner_id = ?)",
				"delete from paamelding_detaljer where paamelding_id in (select id from paamelding where partner_id = ?)", "delete from paamelding where partner_id = ?",
				"delete from ixshow_sale where ixshow_id in (select frs_id from ixshow where p_id = ?)", "delete from ixshow_tickets where p_id = ?",
				"delete from ixshow_prices where partner_id = ?", "delete from aktivitet where partner_id = ?", "delete from ixshow where p_id = ?",
				"delete from person where partner_id = ?", "delete from funksjon where partner_id = ?", "delete from akkrediterings_gruppe where partner_id = ?",
				"delete from leverandor_alias where partner_id = ?", "delete from leverandor where partner_id = ?", "delete from user_login_log where p_id = ?", "delete from ixusers where p_id = ?",
				"delete from ixpartner where partner_id = ?" };
		for (String statement : sql)
			Database.execute(statement, partnerID);
	}

	/** A participant of the partner. */
	static Person person(String firstName, String lastName, String birth) throws Exception {
		// The birth date is passed as year-month-day text, and every person gets the participant
		// category.
		long id = Database.execute("insert into person (partner_id, fornavn, etternavn, fodselsdato, kategori_id) values (?, ?, ?, ?, ?)",
				partnerID, firstName, lastName, birth, TopTourConstants.DELTAKER_KATEGORI_ID);
		// The row is reloaded so the returned Person carries its generated id and stored values.
		return com.dx.db.DataObject.loadSingle(Person.class, "select * from person where id = ?", id);
	}

	/** The value of the object's field of that name, declared in its class or a superclass (the window's parts the tests drive). */
	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) {
		// Walks from the runtime class up through its superclasses; a missing field only moves the
		// search one level up. The cast is unchecked, so a wrong type fails at the caller's
		// assignment.
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				java.lang.reflect.Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new RuntimeException("no field " + name + " in " + object.getClass());
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// A 20-second deadline checked every 50 ms on the calling thread: a condition that turns
		// true after 130 ms passes on the fourth check. Timing out throws AssertionError, so the
		// test fails.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/** Waits for the message box the program shows, closes it and returns its message. */
	static String closeMessage() throws Exception {
		return answer(null);
	}

	/** Waits for the message box the program shows, answers it with the option (null closes it) and returns its message. */
	static String answer(Object option) throws Exception {
		// A one-element array, because the event-thread lambda has to write the message back.
		final String[] message = new String[1];
		waitFor(() -> {
			try {
				// The windows are scanned on the event thread on every poll until a message box
				// has been seen.
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							JOptionPane pane = find((JDialog) window);
							if (pane != null) {
								// If several message boxes are showing, each one is handled and
								// the last message read is returned.
								message[0] = String.valueOf(pane.getMessage());
								// dispose closes the box without choosing an option, while
								// setValue selects the given option as a button press would.
								if (option == null)
									window.dispose();
								else
									pane.setValue(option);
							}
						}
					}
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return message[0] != null;
		});
		return message[0];
	}

	/**
	 * Depth-first search through nested containers; returns the first JOptionPane found, or null.
	 */
	private static JOptionPane find(java.awt.Container container) {
		for (java.awt.Component c : container.getComponents()) {
			if (c instanceof JOptionPane)
				return (JOptionPane) c;
			if (c instanceof java.awt.Container) {
				JOptionPane found = find((java.awt.Container) c);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
