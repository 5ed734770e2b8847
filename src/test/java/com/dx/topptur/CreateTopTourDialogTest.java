/*
 * Drives the top tour client through its actions. The first test clicks the tour menu item and
 * answers yes to replacing the tour that has taken place. It fills the create dialog's dates and
 * the one seeded price, then checks the new show, its order, activities, price and sign-up
 * setting, and that it became the current show. The second test opens the user manager and edits
 * one user. It answers Avbryt when another row is clicked, then saves and checks that only the
 * edited user changed. Cleanup removes rows kept under the partner, then hands over to
 * TopTour.cleanUp.
 */
package com.dx.topptur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.Database;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.admin.SelectCategoryModel;
import com.dx.efestival.Festival;
import com.dx.gui.DateTimeField2;
import com.dx.gui.SearchAndSortTable;

import java.awt.Window;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Managing the yearly tour, from its menu item: last year's tour is replaced by a new one
 * with its order, the three finish activities, the chosen price and the sign-up setting, and it
 * becomes the current tour. Managing the users, from the same menu: Lagre saves the form into
 * the user it shows.
 */
class CreateTopTourDialogTest {

	@Test
	void newTourIsCreatedWithActivitiesPricesAndSignUp() throws Exception {
		JMenuItem item = new JMenuItem(new CreateTopTourAction()); // made before the login, as the client's menus are
		TopTour.start();
		// One standard price category, so the dialog's category model gets exactly one row.
		Database.execute("insert into ixstd_prices (p_id, text, rank, auth_level) values (?, 'Voksen', 1, 9)", TopTour.partnerID);
		// The action made before login must be enabled once TopTour.start has logged in.
		assertTrue(item.isEnabled());
		// The click opens a modal question, so it runs later on the event thread while the test
		// answers it.
		SwingUtilities.invokeLater(item::doClick);
		assertEquals("Denne toppturen har vært, vil du opprette en ny?", TopTour.answer(JOptionPane.YES_OPTION));
		CreateTopTourDialog[] dialog = new CreateTopTourDialog[1];
		// Waits for the dialog and for its category model to list the single seeded price.
		TopTour.waitFor(() -> {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window instanceof CreateTopTourDialog)
					dialog[0] = (CreateTopTourDialog) window;
			return dialog[0] != null && TopTour.field(dialog[0], "categoryModel") != null
					&& ((SelectCategoryModel) TopTour.field(dialog[0], "categoryModel")).getRowCount() == 1;
		});
		// Start is 30 days ahead and the finish 8 × 3600000 ms = 8 hours later.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 30);
		SwingUtilities.invokeAndWait(() -> {
			((DateTimeField2) TopTour.field(dialog[0], "dfStart")).setDate(start.getTime());
			((DateTimeField2) TopTour.field(dialog[0], "dfFerdig")).setDate(new Date(start.getTimeInMillis() + 8 * 3600000L));
			SelectCategoryModel categories = TopTour.field(dialog[0], "categoryModel");
			// Column 1 ticks the price and column 2 sets its amount to 250, which the price check
			// below expects.
			categories.setValueAt(true, 0, 1);
			categories.setValueAt(250f, 0, 2);
			((JButton) TopTour.field(dialog[0], "btnOK")).doClick();
		});
		// The dialog is disposed once OK has done its work.
		TopTour.waitFor(() -> !dialog[0].isDisplayable());

		// The current show must now differ from the tour TopTour started with.
		long showID = TopTourShowManager.getInstance().getShow().getShowID();
		assertNotEquals(TopTour.showID, showID);
		// The new show must carry sign-up, the title "Topptur " plus the current year, sal 'Bodø'
		// and heading 'BOT', and a sale row and order under the partner.
		assertEquals(1, Database.count("select count(*) from ixshow, ixshow_sale, ordre where frs_id = ? and ixshow.p_id = ? and registrering and tittel = ? "
				+ "and sal = 'Bod\u00f8' and heading = 'BOT' and ixshow_id = frs_id and ordre.id = ordre_id", showID, TopTour.partnerID, "Topptur " + Calendar.getInstance().get(Calendar.YEAR)));
		assertEquals(3, Database.count("select count(*) from aktivitet where frs_id = ? and navn in ('3 topper', '7 topper', 'Brutt')", showID));
		assertEquals(1, Database.count("select count(*) from ixshow_prices where show_id = ? and text = 'Voksen' and price = 250", showID));
		// The sign-up setting is stored as a configuration value for the new show.
		assertEquals(1, Database.count("select count(*) from ixshow_konfigurasjon_verdier where partner_id = ? and arr_nr = ? and ixshow_konfigurasjon_id = 'paamelding'",
				TopTour.partnerID, showID));
	}

	@Test
	void userAdminSavesTheShownUserAfterACancelledRowChange() throws Exception {
		TopTour.start();
		long first = Database.execute("insert into ixusers (p_id, username, fornavn, etternavn) values (?, ?, 'Anne', 'Aas')", TopTour.partnerID, TopTour.PREFIX + "anne");
		long second = Database.execute("insert into ixusers (p_id, username, fornavn, etternavn) values (?, ?, 'Bjorn', 'Berg')", TopTour.partnerID, TopTour.PREFIX + "bjorn");
		UserManager[] manager = new UserManager[1];
		SwingUtilities.invokeAndWait(() -> {
			// A fresh desktop pane makes the user manager its only frame, read as frame 0.
			MainFrame.setDesktopPane(new DXDesktopPane());
			new ShowUserManagerAction().actionPerformed(null); // Vedlikehold > Brukere
			manager[0] = (UserManager) MainFrame.getDesktopPane().getAllFrames()[0];
		});
		SearchAndSortTable table = TopTour.field(manager[0], "userTable");
		// Waits until the table shows three users, the two inserted ones among them.
		TopTour.waitFor(() -> table.getRowCount() == 3);
		SwingUtilities.invokeAndWait(() -> {
			selectRow(table, "Anne");
			((JTextField) TopTour.field(manager[0], "txtFirstName")).setText("Anita");
		});
		// Another row is clicked and the save question is answered with Avbryt: the form keeps showing Anne.
		SwingUtilities.invokeLater(() -> selectRow(table, "Bjorn"));
		assertEquals(TopTour.PREFIX + "anne er endret. Vil du lagre?", TopTour.answer(JOptionPane.CANCEL_OPTION));
		// Lagre must save the form into the user still shown, whose name now starts with "Anita".
		SwingUtilities.invokeAndWait(() -> ((Action) TopTour.field(manager[0], "saveAction")).actionPerformed(null)); // Lagre
		// The save may finish later, so wait until the changed name is stored.
		TopTour.waitFor(() -> Festival.count("select count(*) from ixusers where p_id = ? and fornavn = 'Anita'", TopTour.partnerID) > 0);
		assertEquals(1, Festival.count("select count(*) from ixusers where user_id = ? and fornavn = 'Anita' and etternavn = 'Aas'", first));
		assertEquals(1, Festival.count("select count(*) from ixusers where user_id = ? and fornavn = 'Bjorn' and etternavn = 'Berg'", second));
	}

	/**
	 * Selects the row whose column 1 equals the first name; with several matches the last one
	 * wins, and with none the selection is left unchanged.
	 */
	private static void selectRow(SearchAndSortTable table, String firstName) {
		for (int i = 0; i < table.getRowCount(); i++)
			if (firstName.equals(table.getValueAt(i, 1)))
				table.setRowSelectionInterval(i, i);
	}


	@AfterAll
	static void cleanUp() throws Exception {
		// Deletes the configuration values, orders and standard prices kept under the partner
		// before TopTour.cleanUp runs.
		Database.execute("delete from ixshow_konfigurasjon_verdier where partner_id = ?", TopTour.partnerID);
		Database.execute("delete from ordre where p_id = ?", TopTour.partnerID);
		Database.execute("delete from ixstd_prices where p_id = ?", TopTour.partnerID);
		TopTour.cleanUp();
	}
}
