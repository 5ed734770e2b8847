/*
 * Test helpers that log eKultur in through the eFestival test login. They also make orders for its
 * partner and drive the order manager and option-pane dialogs. order saves a new Ordre and returns
 * it reloaded from the database. select polls the manager's table on the event thread until the
 * order's row appears, then selects it. optionPane scans showing dialogs for a matching
 * JOptionPane, and answer closes one with a chosen option.
 */
package com.dx.ekultur;

import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.flush;
import static com.dx.efestival.Festival.waitFor;

import com.dx.db.DataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.Festival;
import com.dx.gui.SearchAndSortTable;

import java.awt.Window;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** eKultur logged in for tests (the eFestival test login), orders of its partner and the dialogs it opens. */
final class Kultur {
	private Kultur() {
	}

	/**
	 * Same partner as the eFestival tests; returns its id.
	 */
	static long start() throws Exception {
		return Festival.start();
	}

	static Ordre order(String name, Date from, Date to) throws Exception {
		Ordre ordre = new Ordre();
		// create comes before the setters and save, and the reload by id returns the order as
		// stored.
		ordre.create();
		ordre.setName(Festival.PREFIX + name);
		ordre.setFrom(from);
		ordre.setTo(to);
		ordre.save();
		return DataObject.loadSingle(Ordre.class, "select * from ordre where id = ?", ordre.getOrdreID());
	}

	/** Selects the order's row in the manager's list, once the list has loaded it. */
	static void select(OrdreManager manager, Ordre ordre) throws Exception {
		OrdreModel model = field(manager, "model");
		SearchAndSortTable table = field(manager, "table");
		// Stays -1 until the row is found. Each view row goes through getOrigRow before model.get,
		// because view and model indexes may differ.
		AtomicReference<Integer> row = new AtomicReference<Integer>(-1);
		waitFor(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> {
					for (int i = 0; i < table.getRowCount(); i++) {
						if (model.get(table.getOrigRow(i)).getOrdreID() == ordre.getOrdreID()) {
							row.set(i);
						}
					}
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return row.get() >= 0;
		});
		// The selection uses the view index that was found.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row.get(), row.get()));
		flush();
	}

	/** The showing dialog that holds a JOptionPane matching the test. */
	static JOptionPane optionPane(Predicate<JOptionPane> test) throws Exception {
		AtomicReference<JOptionPane> found = new AtomicReference<JOptionPane>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = Festival.find((JDialog) w, JOptionPane.class);
					if (pane != null && test.test(pane)) {
						found.set(pane);
						return true;
					}
				}
			}
			return false;
		});
		return found.get();
	}

	/**
	 * Setting the pane's value is what makes a shown JOptionPane dialog close and report that
	 * option; it runs on the event thread.
	 */
	static void answer(JOptionPane pane, int option) throws Exception {
		SwingUtilities.invokeAndWait(() -> pane.setValue(Integer.valueOf(option)));
	}
}
