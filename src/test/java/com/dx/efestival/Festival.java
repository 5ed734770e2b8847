/*
 * Brings the desktop application into a logged-in state inside the test JVM and offers helpers
 * that tests use to drive its Swing UI and database. start does the setup once and caches the
 * partner id, so every test class may call it first; it must run before openProject, which creates
 * a project and opens it through ProjectSelectionManager. The other helpers stand on their own:
 * reflective field reads, component search, polling with a 20 s limit, draining the event queue,
 * and simulated drops.
 */
package com.dx.efestival;

import com.dx.common.BCrypt;
import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogInterface;
import com.dx.common.ReportErrorDialogManager;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.web.TestServer;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.StandardFunctions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * eFestival logged in for tests: the test server (with its SMS gateway), a partner of its own and
 * a user of authorization level 2, as Efestival.main sets things up. Errors the program would show
 * are collected in ERRORS instead.
 */
public final class Festival {
	/**
	 * The clock gives each run its own name prefix, which tests also use to find their rows.
	 */
	public static final String PREFIX = "fest" + System.nanoTime() % 100000000 + "-";
	public static final List<String> ERRORS = new CopyOnWriteArrayList<String>();
	/**
	 * Stays 0 until start has completed, and so also marks whether setup is done.
	 */
	private static long partnerID;

	private Festival() {
	}

	public static synchronized long start() throws Exception {
		// Returns the partner of the first successful call, so setup runs once per JVM.
		if (partnerID != 0) {
			return partnerID;
		}
		TestServer.start();
		LoadingPage.setSilent(true);
		Setup.initialize();
		Connection.getInstance().setApplicationValues(new EfestivalApplicationValues("efestival.exe", "eFestival"));
		// Both dialog forms drop the title and exception and keep only the message.
		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialogInterface() {
			public void showError(Throwable t, String title, String message) {
				ERRORS.add(message);
			}

			public void showError(JDialog parent, Throwable t, String title, String message) {
				ERRORS.add(message);
			}
		});
		GuiUtil.setMainFrame(new MainFrame("eFestival"));
		long id = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		// The password is stored as a BCrypt hash; login below passes the plain value.
		Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 2, ?)", id, PREFIX + "user",
				BCrypt.hashpw("secret", BCrypt.gensalt()));
		ProjectSelectionManager.getInstance();
		StandardFunctions.getInstance();
		SectionInternalModel.initialize();
		EfestivalCache.getInstance();
		// The required level 2 matches the auth_level of the inserted user.
		Connection.getInstance().setLoginAuthorizationLevel(2);
		Connection.getInstance().login(PREFIX + "user", "secret");
		// Assigned last, so a start that throws leaves it 0 and the next call runs the whole setup
		// again.
		partnerID = id;
		return partnerID;
	}

	/** A project of the partner, opened. */
	public static Ordre openProject(String name, Date from, Date to) throws Exception {
		Ordre ordre = new Ordre();
		ordre.create();
		ordre.setName(PREFIX + name);
		ordre.setFrom(from);
		ordre.setTo(to);
		ordre.save();
		// The project is reloaded by id, so the opened object holds the row as stored.
		return open(DataObject.loadSingle(Ordre.class, "select * from ordre where id = ?", ordre.getOrdreID()));
	}

	/** Opens the project and waits until the listeners (the cache first) have loaded it. */
	public static Ordre open(Ordre ordre) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		ProjectListener last = changed -> done.countDown();
		ProjectSelectionManager.getInstance().addProjectListener(last);
		ProjectSelectionManager.getInstance().setOrdre(ordre);
		// await gives up after 20 s without an error, so a project that never loads shows up only
		// in later assertions.
		done.await(20, TimeUnit.SECONDS);
		// Removed again so that listeners don't pile up over repeated opens.
		ProjectSelectionManager.getInstance().removeProjectListener(last);
		return ordre;
	}

	public static long insert(String sql, Object... args) throws Exception {
		return Database.execute(sql, args);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) throws Exception {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The first component of the type inside the container, or null. */
	public static <T extends Component> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls every 50 ms for up to 20 s, then fails the test with an AssertionError.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** Lets the event thread run what is queued. */
	public static void flush() throws Exception {
		// An empty task returns only after everything queued before it has run.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** The showing dialog of the title, once it is up. */
	public static JDialog showingDialog(String title) throws Exception {
		JDialog[] found = new JDialog[1];
		// When several showing dialogs have the title, the last one in getWindows order is kept.
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					found[0] = (JDialog) window;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The button of the text anywhere in the container. */
	public static AbstractButton button(Container container, String text) {
		// Same depth-first order as find; only an exact match of the button text counts.
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton found = button((Container) c, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Drops what was dragged on the component at the point with the action, as a mouse drop does, on the event thread. */
	public static void drop(JComponent component, Point at, int action, Transferable dragged) throws Exception {
		DropTarget target = component.getDropTarget();
		// The event's acknowledgment methods are overridden to do nothing, and the flavors and
		// Transferable come from the given object, so the target's handler runs without a real
		// drag session; copy or move are the offered source actions.
		DropTargetDropEvent drop = new DropTargetDropEvent(target.getDropTargetContext(), at, action, DnDConstants.ACTION_COPY_OR_MOVE) {
			public DataFlavor[] getCurrentDataFlavors() {
				return dragged.getTransferDataFlavors();
			}

			public Transferable getTransferable() {
				return dragged;
			}

			public void acceptDrop(int action) {
			}

			public void rejectDrop() {
			}

			public void dropComplete(boolean success) {
			}
		};
		// Runs on the event thread as a real drop does, and waits for the handler to finish.
		SwingUtilities.invokeAndWait(() -> target.drop(drop));
	}

	/**
	 * Wraps the checked exception so the method can be used inside a BooleanSupplier given to
	 * waitFor.
	 */
	public static int count(String sql, Object... args) {
		try {
			return Database.count(sql, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
