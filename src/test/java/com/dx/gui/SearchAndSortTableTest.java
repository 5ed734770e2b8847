/*
 * Tests SearchAndSortTable over a DXAbstractTableModel. Sorting and filtering give the view rows,
 * and getOrigRow maps a view row back to its model row. The filter reads the search field using
 * the model row, so setting search and calling updateFiltering refilters. The second test checks
 * that the selection stays on the same model row through sorting, deleting and filtering.
 */
package com.dx.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

import org.junit.jupiter.api.Test;

class SearchAndSortTableTest {
	/** Rows are {name, age}. */
	static class Model extends DXAbstractTableModel<Object[]> {
		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int column) {
			return data.get(row)[column];
		}
	}

	private final Model model = new Model();
	private SearchAndSortTable table;
	/**
	 * Compared lower-cased with contains, so the empty string passes every row.
	 */
	private String search = "";

	private void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private void build() throws Exception {
		onEdt(() -> {
			model.addAll(List.of(new Object[] { "Per", 40 }, new Object[] { "Anne", 25 }, new Object[] { "Ola", 31 }, new Object[] { "Berit", 52 }));
			table = new SearchAndSortTable(model);
			// Like the suite's quick-search filters: reads the caller's own model with the model row.
			table.addFilter((row, m) -> ((String) model.get(row)[0]).toLowerCase().contains(search));
		});
	}

	/**
	 * Maps each view row to its model row, so the result shows what the view displays.
	 */
	private String[] shownNames() {
		String[] names = new String[table.getRowCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = (String) model.get(table.getOrigRow(i))[0];
		return names;
	}

	@Test
	void sortAndFilterKeepOrigRowOnTheModelRows() throws Exception {
		build();
		onEdt(() -> {
			SearchAndSortTableModel sorted = (SearchAndSortTableModel) table.getModel();
			// Sorting by age ascending: 25, 31, 40, 52.
			sorted.sort(1);
			assertArrayEquals(new String[] { "Anne", "Ola", "Per", "Berit" }, shownNames());
			assertEquals(25, table.getValueAt(0, 1));

			// "e" keeps three names. The last shown is model row 3, and view row 3 no longer
			// exists, so it maps to -1.
			search = "e";
			table.updateFiltering();
			assertArrayEquals(new String[] { "Anne", "Per", "Berit" }, shownNames());
			assertEquals(3, table.getOrigRow(2));
			assertEquals(-1, table.getOrigRow(3));
			// No selection maps to no row, and the model gives null for it.
			assertNull(model.get(table.getOrigSelectedRow()));

			// Sorting the same column again reverses the order.
			sorted.sort(1);
			assertArrayEquals(new String[] { "Berit", "Per", "Anne" }, shownNames());

			// A row added to the underlying model lands in sort order and passes the filter.
			model.add(new Object[] { "Erik", 45 });
			assertArrayEquals(new String[] { "Berit", "Erik", "Per", "Anne" }, shownNames());
			assertEquals(4, table.getOrigRow(1));

			// Sorting by name orders text, not insertion.
			sorted.sort(0);
			assertArrayEquals(new String[] { "Anne", "Berit", "Erik", "Per" }, shownNames());
		});
	}

	@Test
	void selectionStaysOnTheSameRowThroughSortingDeletingAndFiltering() throws Exception {
		build();
		List<String> settled = new ArrayList<String>();
		onEdt(() -> {
			// View row 2 is model row 2 before any sort. The listener is added afterwards, so this
			// first selection is not recorded.
			table.getSelectionModel().setSelectionInterval(2, 2);
			table.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
				// Like the suite's detail panels, which load the selected row on settled events.
				if (!e.getValueIsAdjusting()) {
					Object[] row = model.get(table.getOrigSelectedRow());
					settled.add(row == null ? null : (String) row[0]);
				}
			});

			((SearchAndSortTableModel) table.getModel()).sort(0);
			assertArrayEquals(new String[] { "Anne", "Berit", "Ola", "Per" }, shownNames());
			assertEquals(2, table.getSelectedRow());

			// Rows after a deleted one move up in the model.
			model.remove(0);
			assertEquals(1, table.getOrigSelectedRow());

			// Only one remaining name contains "o", so it becomes view row 0.
			search = "o";
			table.updateFiltering();
			assertEquals(0, table.getSelectedRow());

			// No remaining row contains "per", which clears the selection.
			search = "per";
			table.updateFiltering();
			assertEquals(-1, table.getSelectedRow());
		});
		// Each of the four steps fires one settled event: three keep the same row, and the last
		// has no row.
		assertEquals(Arrays.asList("Ola", "Ola", "Ola", null), settled);
	}
}
