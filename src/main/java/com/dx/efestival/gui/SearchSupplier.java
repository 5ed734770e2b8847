/*
 * Search panel over suppliers. It passes true to both SupplierEditor and SupplierTableModel, the
 * same flag SupplierBrowser(true) uses.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.efestival.model.Supplier;

/** Picks a supplier, or makes a new one, for the resource editor. */
public class SearchSupplier extends ReferenceDataSearchPanel<Supplier> {
	public SearchSupplier() throws DatabaseException {
		super(Supplier.class, new SupplierEditor(true), new SupplierTableModel(true));
	}
}
