/*
 * Edits price elements of a resource and of a function through their editors' price grids, with
 * eKultur's application values in force. Before each test, Connection gets
 * EkulturApplicationValues instead of the current values, and the old values are restored after
 * it. Each test seeds a row and loads it. It builds the editor on the event thread and selects the
 * row, then writes price cells by row and column into the grid's model. After save, it reloads the
 * stored elements.
 */
package com.dx.ekultur;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dx.common.ApplicationValues;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.gui.FunctionEditor;
import com.dx.efestival.gui.ResourceEditor;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Resource;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Grunndata in eKultur: price elements of a resource and of a function, edited in their price grid. */
class PriceElementTest {
	/**
	 * Holds the values in force before each test so back can restore them for later tests.
	 */
	private ApplicationValues festival;

	@BeforeEach
	void asEkultur() throws Exception {
		Kultur.start();
		festival = ApplicationValues.getInstance();
		Connection.getInstance().setApplicationValues(new EkulturApplicationValues());
	}

	@AfterEach
	void back() {
		Connection.getInstance().setApplicationValues(festival);
	}

	@Test
	void resourcePricesAreAddedChangedAndRemoved() throws Exception {
		// Kultur.start is called again only for the partner id, which Resource.sql takes before
		// the resource id.
		long id = insert("insert into ressurs (partner_id, navn, antall) values (?,?,1)", Kultur.start(), PREFIX + "Flygel");
		Resource resource = DataObject.loadSingle(Resource.class, Resource.sql + " and ressurs.id = ?", Kultur.start(), id);
		AtomicReference<ResourceEditor> editor = new AtomicReference<ResourceEditor>();
		SwingUtilities.invokeAndWait(() -> {
			editor.set(new ResourceEditor());
			editor.get().select(resource);
		});
		PriceElementTable table = priceTable(editor.get());
		SwingUtilities.invokeAndWait(() -> {
			// Row 0 gets a price in column 2 and row 1 in column 3. The assertions below show
			// column 2 stores the day price and leaves the hour price null.
			table.getModel().setValueAt(PREFIX + "Dag", 0, 0);
			table.getModel().setValueAt(Float.valueOf(900), 0, 2);
			table.getModel().setValueAt(PREFIX + "Konsert", 1, 0);
			table.getModel().setValueAt(Float.valueOf(2500), 1, 3);
		});
		editor.get().save();
		List<PriceElementResource> prices = PriceElementResource.load(resource);
		assertEquals(2, prices.size());
		// Load order is not assumed; the day element is picked by name.
		PriceElementResource day = prices.get(0).getName().equals(PREFIX + "Dag") ? prices.get(0) : prices.get(1);
		assertEquals(900f, day.getDayPrice());
		assertNull(day.getHourPrice());

		SwingUtilities.invokeAndWait(() -> {
			// The row holding the day element is looked up again, since its position after the
			// save is not assumed.
			int row = table.getModel().getValueAt(0, 0).equals(PREFIX + "Dag") ? 0 : 1;
			table.getModel().setValueAt(Float.valueOf(950), row, 2);
			// Clearing column 4 of the other row makes the save drop that element, as the count of
			// 1 shows.
			table.getModel().setValueAt(null, 1 - row, 4);
		});
		editor.get().save();
		prices = PriceElementResource.load(resource);
		assertEquals(1, prices.size());
		assertEquals(950f, prices.get(0).getDayPrice());
	}

	@Test
	void functionPricesAreStoredForTheFunction() throws Exception {
		long id = insert("insert into funksjon (partner_id, navn) values (?,?)", Kultur.start(), PREFIX + "Scenemester");
		Function function = DataObject.loadSingle(Function.class, "select * from funksjon where id = ?", id);
		AtomicReference<FunctionEditor> editor = new AtomicReference<FunctionEditor>();
		SwingUtilities.invokeAndWait(() -> {
			editor.set(new FunctionEditor());
			editor.get().select(function);
		});
		PriceElementTable table = priceTable(editor.get());
		SwingUtilities.invokeAndWait(() -> {
			// In the function grid, column 1 stores the hour price, as the 350 read back shows.
			table.getModel().setValueAt(PREFIX + "Time", 0, 0);
			table.getModel().setValueAt(Float.valueOf(350), 0, 1);
		});
		editor.get().save();
		List<PriceElementFunction> prices = PriceElementFunction.load(function);
		assertEquals(1, prices.size());
		assertEquals(350f, prices.get(0).getHourPrice());
	}

	/**
	 * Both editors keep their grid in a field named priceTable, so one helper serves both.
	 */
	private static PriceElementTable priceTable(Object editor) throws Exception {
		return com.dx.efestival.Festival.field(editor, "priceTable");
	}
}
