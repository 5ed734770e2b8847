/*
 * Creates a partner with one user and no other data, builds the wizard, initializes the models and
 * logs in; the login is what brings the wizard up. The test finds the dialog by scanning all
 * windows. On the event thread it clicks Neste until that button is disabled, expecting four
 * moves, then clicks Ferdig. It waits for the dialog to close and checks that the connection is
 * still up. The wait and the clicking run under a 30-second preemptive timeout, so a wizard that
 * never opens or never closes fails the test instead of hanging it.
 */
package com.dx.ebillett.gui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.wizard.WizardDialog;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.web.TestServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.time.Duration;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The first login of a partner with no halls and no price categories opens the new-installation
 * wizard, which the seller can page through and finish while the client goes on.
 */
class NewInstallationWizardTest {

	private static final String PREFIX = "niw" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;

	@BeforeAll
	static void setUp() throws Exception {
		TestServer.start();
		LoadingPage.setSilent(true);
		Setup.initialize();
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		Database.execute("insert into ixusers (p_id, username, auth_level, password, ebillett) values (?, ?, 1, ?, 1)",
				partnerID, PREFIX + "admin", BCrypt.hashpw("secret", BCrypt.gensalt()));
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
		Connection.getInstance().disconnect(false);
	}

	/**
	 * Returns the first showing WizardDialog among all windows, or null when none is showing.
	 */
	private static WizardDialog showingWizard() {
		for (Window window : Window.getWindows()) {
			if (window instanceof WizardDialog && window.isShowing()) {
				return (WizardDialog) window;
			}
		}
		return null;
	}

	/**
	 * Depth-first search for the first AbstractButton whose text matches exactly. Returns null
	 * when there is none, so the callers' clicks would then fail with a NullPointerException.
	 */
	private static AbstractButton button(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
				return (AbstractButton) component;
			}
			AbstractButton found = component instanceof Container ? button((Container) component, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void theWizardOpensAtTheFirstLoginAndRunsToTheEnd() throws Exception {
		// As eBillett's start sets them up.
		new NewInstallationWizard();
		SectionInternalModel.initialize();
		InternalModel.initialize(true);
		Connection.getInstance().login(PREFIX + "admin", "secret");
		// The lambda runs on another thread and is abandoned after 30 s. This also catches an
		// invokeAndWait that never returns.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			while (showingWizard() == null) {
				Thread.sleep(50);
			}
			WizardDialog dialog = showingWizard();
			assertEquals("Ny innstallasjonsveiviser", dialog.getTitle());
			// The event thread paints the dialog and takes the clicks: welcome, logo, halls,
			// categories and users, then Finish with nothing changed closes it.
			int[] pages = new int[1];
			SwingUtilities.invokeAndWait(() -> {
				AbstractButton next = button(dialog, "Neste");
				// Clicks while Next stays enabled and counts each click. Five pages need four
				// clicks before Next turns off on the last page.
				for (; next.isEnabled(); pages[0]++) {
					next.doClick();
				}
				button(dialog, "Ferdig").doClick();
			});
			assertEquals(4, pages[0]);
			// Ferdig may close the dialog after the click returns, so the test polls until it is
			// gone.
			while (dialog.isShowing()) {
				Thread.sleep(50);
			}
		}, "the event thread waits for the wizard");
		assertNull(showingWizard());
		assertTrue(Connection.getInstance().isConnected());
	}
}
