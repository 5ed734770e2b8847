/*
 * Drives tour creation through its menu action with the TopTour helpers. The menu item is built
 * before TopTour.start, a price named Voksen is added for the partner, and the click is answered
 * yes to the question that the current tour has been. The test then fills the dialog's fields,
 * found by name, accepts the dialog and waits for it to close. It checks that a new current show
 * exists with its order, three activities, the chosen price and a paamelding setting; cleanUp
 * removes the partner's rows before TopTour.cleanUp.
 */
package com.dx.topptur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.Database;
import com.dx.ebillett.gui.admin.SelectCategoryModel;
import com.dx.gui.DateTimeField2;

import java.awt.Window;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Managing the yearly tour, from its menu item: last year's tour is replaced by a new one
 * with its order, the three finish activities, the chosen price and the sign-up setting, and it
 * becomes the current tour.
 */
class CreateTopTourDialogTest {

	@Test
	void newTourIsCreatedWithActivitiesPricesAndSignUp() throws Exception {
		JMenuItem item = new JMenuItem(new CreateTopTourAction()); // made before the login, as the client's menus are
		TopTour.start();
		Database.execute("insert into ixstd_prices (p_id, text, rank, auth_level) values (?, 'Voksen', 1, 9)", TopTour.partnerID);
		assertTrue(item.isEnabled());
		// invokeLater is used because the click does not return until the question it raises is
		// answered by TopTour.answer from this thread.
		SwingUtilities.invokeLater(item::doClick);
		assertEquals("Denne toppturen har vært, vil du opprette en ny?", TopTour.answer(JOptionPane.YES_OPTION));
		// A one-element array lets the lambda store the dialog it finds.
		CreateTopTourDialog[] dialog = new CreateTopTourDialog[1];
		TopTour.waitFor(() -> {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window instanceof CreateTopTourDialog)
					dialog[0] = (CreateTopTourDialog) window;
			// The dialog is ready once the category model lists one row, the Voksen price inserted
			// above.
			return dialog[0] != null && TopTour.field(dialog[0], "categoryModel") != null
					&& ((SelectCategoryModel) TopTour.field(dialog[0], "categoryModel")).getRowCount() == 1;
		});
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 30);
		SwingUtilities.invokeAndWait(() -> {
			((DateTimeField2) TopTour.field(dialog[0], "dfStart")).setDate(start.getTime());
			((DateTimeField2) TopTour.field(dialog[0], "dfFerdig")).setDate(new Date(start.getTimeInMillis() + 8 * 3600000L));
			SelectCategoryModel categories = TopTour.field(dialog[0], "categoryModel");
			// Column 1 selects the first category and column 2 sets its price to 250.
			categories.setValueAt(true, 0, 1);
			categories.setValueAt(250f, 0, 2);
			((JButton) TopTour.field(dialog[0], "btnOK")).doClick();
		});
		// A disposed dialog is no longer displayable, which ends the wait.
		TopTour.waitFor(() -> !dialog[0].isDisplayable());

		long showID = TopTourShowManager.getInstance().getShow().getShowID();
		// The current show must differ from the tour that TopTour set up before.
		assertNotEquals(TopTour.showID, showID);
		// The title is "Topptur " plus the current year, and the show is joined to its order
		// through ixshow_sale.
		assertEquals(1, Database.count("select count(*) from ixshow, ixshow_sale, ordre where frs_id = ? and ixshow.p_id = ? and registrering and tittel = ? "
				+ "and sal = 'Bod\u00f8' and heading = 'BOT' and ixshow_id = frs_id and ordre.id = ordre_id", showID, TopTour.partnerID, "Topptur " + Calendar.getInstance().get(Calendar.YEAR)));
		assertEquals(3, Database.count("select count(*) from aktivitet where frs_id = ? and navn in ('3 topper', '7 topper', 'Brutt')", showID));
		assertEquals(1, Database.count("select count(*) from ixshow_prices where show_id = ? and text = 'Voksen' and price = 250", showID));
		assertEquals(1, Database.count("select count(*) from ixshow_konfigurasjon_verdier where partner_id = ? and arr_nr = ? and ixshow_konfigurasjon_id = 'paamelding'",
				TopTour.partnerID, showID));
	}


	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from ixshow_konfigurasjon_verdier where partner_id = ?", TopTour.partnerID);
		Database.execute("delete from ordre where p_id = ?", TopTour.partnerID);
		Database.execute("delete from ixstd_prices where p_id = ?", TopTour.partnerID);
		TopTour.cleanUp();
	}
}
