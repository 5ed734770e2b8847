/*
 * Drives two of OrdreManager's actions on an order made and selected through Kultur, confirming it
 * and deleting it. Results are read straight from the database with status(), which returns null
 * once the order row is gone. The delete test also waits for the manager's model to drop the
 * order. It answers the confirmation question by finding the option pane that names the order.
 */
package com.dx.ekultur;

import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.Database;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.proxies.DeleteAction;
import com.dx.gui.proxies.Proxies;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The order manager's list: confirming the selected order, and deleting it. */
class OrdreManagerTest {
	private final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

	@Test
	void confirmSetsTheSelectedOrderBekreftet() throws Exception {
		Kultur.start();
		Ordre ordre = Kultur.order("Jazzkveld", f.parse("2033-07-01"), f.parse("2033-07-02"));
		OrdreManager manager = new OrdreManager();
		// The action is taken by its index in getActions, so reordering that list breaks the cast.
		ConfirmAction confirm = (ConfirmAction) manager.getActions().get(2);
		Kultur.select(manager, ordre);
		// The action must be enabled once an order is selected.
		assertTrue(confirm.isEnabled());

		confirm.actionPerformed(new ActionEvent(manager, ActionEvent.ACTION_PERFORMED, "Bekreft"));
		// Both the stored status and the manager's selected object must show bekreftet, so the
		// selection also has to reflect the change.
		waitFor(() -> status(ordre).equals("bekreftet"));
		waitFor(() -> manager.getSelectedObject() != null && manager.getSelectedObject().getStatus() == Ordre.Status.bekreftet);
	}

	@Test
	void deleteRemovesTheSelectedOrderFromTheDatabaseAndTheList() throws Exception {
		Kultur.start();
		Ordre ordre = Kultur.order("Avlyst", f.parse("2033-08-01"), f.parse("2033-08-02"));
		OrdreManager manager = new OrdreManager();
		Kultur.select(manager, ordre);
		SearchAndSortTable table = field(manager, "table");
		// DeleteAction is built with no target; focusing the table through Proxies first, with the
		// table as event source, is what ties it to the selected order.
		SwingUtilities.invokeAndWait(() -> Proxies.componentFocused(table));
		DeleteAction delete = new DeleteAction();
		// invokeLater because the delete asks a yes/no question that the test thread has to find
		// and answer.
		SwingUtilities.invokeLater(() -> delete.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "Slett")));
		JOptionPane question = Kultur.optionPane(p -> String.valueOf(p.getMessage()).contains(ordre.getName()));
		Kultur.answer(question, JOptionPane.YES_OPTION);
		// null means the order row no longer exists.
		waitFor(() -> status(ordre) == null);
		OrdreModel model = field(manager, "model");
		waitFor(() -> {
			for (int i = 0; i < model.getRowCount(); i++) {
				if (model.get(i).getOrdreID() == ordre.getOrdreID()) {
					return false;
				}
			}
			return true;
		});
		assertEquals(0, Database.count("select count(*) from ordre where id = ?", ordre.getOrdreID()));
	}

	/**
	 * Returns the order's status text, or null when it has no row.
	 */
	private static String status(Ordre ordre) {
		try (java.sql.ResultSet rs = Database.query("select status from ordre where id = ?", ordre.getOrdreID())) {
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
