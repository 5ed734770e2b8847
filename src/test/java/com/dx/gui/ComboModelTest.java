/*
 * Tests the combo models against a scratch table created before all tests and dropped after. Row
 * maps that table. The reload tests change rows directly, call DatabaseWatcher's reload for the
 * row class, then run an empty invokeAndWait. That empty task lets the model's updates, queued on
 * the event thread, finish before the assertions. The filter and searchable-combo tests use plain
 * strings and need no database.
 */
package com.dx.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.models.Category;
import com.dx.net.EBConnect;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ComboModelTest {
	/**
	 * The millisecond suffix keeps this run's table apart from other runs'.
	 */
	private static final String TABLE = "gui_combo_test_" + System.currentTimeMillis();

	/** A row of the scratch table; identity is the id. */
	public static class Row extends DataObject {
		long id;
		String name;

		protected void loadData(ResultSet result) throws SQLException {
			id = result.getLong("id");
			name = result.getString("name");
		}

		/**
		 * Only the name is compared, so a renamed row counts as changed and update copies the new
		 * name into the existing instance.
		 */
		public boolean isChanged(DataObject other) {
			return isChanged(new Object[] { name }, new Object[] { ((Row) other).name });
		}

		public void update(DataObject other) {
			name = ((Row) other).name;
		}

		/**
		 * Equality and hash rest on the id alone, so a reloaded row with a new name still matches
		 * the instance already in the model.
		 */
		public boolean equals(Object other) {
			return other instanceof Row && ((Row) other).id == id;
		}

		public int hashCode() {
			return (int) id;
		}

		public String toString() {
			return name;
		}
	}

	@BeforeAll
	static void createTable() throws Exception {
		EBConnect.initialize();
		Database.execute("create table " + TABLE + " (id int auto_increment primary key, name varchar(40))");
	}

	@AfterAll
	static void dropTable() throws Exception {
		Database.execute("drop table " + TABLE);
		// Removes the price rows the category test inserts, all of which start with the table
		// name.
		Database.execute("delete from ixshow_prices where text like ?", TABLE + "%");
	}

	/**
	 * Lists each element's String.valueOf, which for Row is its name.
	 */
	private static List<String> rows(ComboBoxModel model) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < model.getSize(); i++) {
			rows.add(String.valueOf(model.getElementAt(i)));
		}
		return rows;
	}

	@Test
	void dataObjectModelFollowsReloads() throws Exception {
		// execute returns the generated id here, used later to delete and update these rows.
		long anna = Database.execute("insert into " + TABLE + " (name) values (?)", "Anna");
		long bjorn = Database.execute("insert into " + TABLE + " (name) values (?)", "Bjørn");
		DXDataObjectComboModel model = new DXDataObjectComboModel();
		// Two rows loaded in name order; the second one is selected and then deleted below.
		assertEquals(2, model.loadSynched(Row.class, "select * from " + TABLE + " order by name"));
		Object annaRow = model.getElementAt(0);
		model.setSelectedItem(model.getElementAt(1));

		Database.execute("insert into " + TABLE + " (name) values (?)", "Cecilie");
		Database.execute("delete from " + TABLE + " where id = ?", bjorn);
		Database.execute("update " + TABLE + " set name = ? where id = ?", "Anne", anna);
		// After this reload the model should hold the renamed first row and the new row, in name
		// order, with the deleted row gone.
		DatabaseWatcher.getInstance().reload(Row.class);
		// Empty task: returns only after updates already queued on the event thread have run.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(Arrays.asList("Anne", "Cecilie"), rows(model));
		assertSame(annaRow, model.getElementAt(0), "a changed row is updated in place");
		assertNull(model.getSelectedItem(), "the removed row was selected");

		// After release the model no longer follows reloads, so a new row leaves its size at 2.
		model.release();
		Database.execute("insert into " + TABLE + " (name) values (?)", "David");
		DatabaseWatcher.getInstance().reload(Row.class);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(2, model.getSize());
	}

	@Test
	void aCategoryChangedInTheDatabaseTakesItsNewRankAndMnemonic() throws Exception {
		String text = TABLE + "-voksen";
		// The text starts with the table name so the @AfterAll delete finds it; rank 1 and
		// mnemonic 'V' are the starting values.
		long priceID = Database.execute("insert into ixshow_prices (text, rank, price, mnemonic) values (?, 1, 200, 'V')", text);
		// As ApplyPanel lists a show's prices.
		DXDataObjectComboModel model = new DXDataObjectComboModel();
		model.loadSynched(Category.class, "select * from ixshow_prices where text = ? order by rank", text);
		Category category = (Category) model.getElementAt(0);

		// Another client moves the category and gives it another letter.
		Database.execute("update ixshow_prices set rank = 5, mnemonic = 'K' where price_id = ?", priceID);
		DatabaseWatcher.getInstance().reload(Category.class);
		SwingUtilities.invokeAndWait(() -> { });
		// The instance taken from the model before the change now carries the new rank 5 and
		// mnemonic 'K'.
		assertEquals(5, category.getRank());
		assertEquals('K', category.getMnemonic());
		model.release();
	}

	@Test
	void filteredModelNarrowsOnTypedText() {
		DXDataObjectComboModel source = new DXDataObjectComboModel();
		source.addAll(Arrays.asList("Oslo", "Bergen", "Bodø", "Trondheim"));
		JTextField typed = new JTextField();
		DXFilteredComboModel filtered = new DXFilteredComboModel(source);
		// The filter keeps rows starting with the typed text, ignoring case; with the field empty
		// all four pass.
		filtered.addFilter((model, row) -> row.toString().toLowerCase().startsWith(typed.getText().toLowerCase()));
		assertEquals(4, filtered.getSize());
		filtered.setSelectedItem("Oslo");

		typed.setText("b");
		filtered.filter();
		assertEquals(Arrays.asList("Bergen", "Bodø"), rows(filtered));
		// The selected item is not among the filtered rows, so the selection is cleared.
		assertNull(filtered.getSelectedItem());

		typed.setText("bo");
		filtered.filter();
		// Rows added to the source after filter() appear without another call: the new "bo" row
		// passes, the other does not.
		source.addAll(Arrays.asList("Borg", "Hamar"));
		assertEquals(Arrays.asList("Bodø", "Borg"), rows(filtered));
	}

	@Test
	void searchableComboSelectsOnlyRowsOfItsModel() throws Exception {
		// Everything runs on the event thread since SearchableCombo is a Swing component.
		SwingUtilities.invokeAndWait(() -> {
			DXDataObjectComboModel model = new DXDataObjectComboModel();
			model.addAll(Arrays.asList("Storsalen", "Lillesalen"));
			SearchableCombo combo = new SearchableCombo();
			combo.setModel(model);
			combo.setSelectedItem("Lillesalen");
			assertEquals("Lillesalen", combo.getText());
			assertEquals("Lillesalen", combo.getSelectedItem());

			combo.setText("Kantina");
			assertNull(combo.getSelectedItem(), "free text selects nothing");
			combo.setSelectedItem(null);
			assertEquals("Kantina", combo.getText(), "clearing the selection keeps the typed text");

			combo.setText("storsalen");
			assertEquals("Storsalen", combo.getSelectedItem(), "typed name matches regardless of case");
		});
	}
}
