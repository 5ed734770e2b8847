/*
 * Table model over the partner's funksjon rows, sorted by name, for the function register. It maps
 * each column to one Function property and gives the headers and widths for the column model.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.StandardFunction;
import com.dx.gui.ColumnModelCreator;

/**
 * The partner's functions: deactivated (0), name, description, standard function, open for
 * registration on the web (4) and in the category registration (5).
 */
public class FunctionTableModel extends StandardDataobjectTableModel<Function> implements ColumnModelCreator {
	private static final String[] HEADERS = { "", "Navn", "Beskrivelse", "Standardfunksjon", "Web", "Kategori" };
	/**
	 * Widths are indexed like HEADERS, one per column.
	 */
	private static final int[] WIDTHS = { 20, 120, 200, 100, 30, 50 };

	public FunctionTableModel() throws DatabaseException {
		// Only functions of the logged-in partner are loaded.
		super(Function.class, "select * from funksjon where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID());
	}

	public int getColumnCount() {
		return HEADERS.length;
	}

	public Object getValueAt(int row, int column) {
		Function function = get(row);
		switch (column) {
			case 0:
				return function.isInaktiv();
			case 1:
				return function.getName();
			case 2:
				return function.getDescription();
			case 3:
				// The stored id is matched against every StandardFunction; a null id or an id no
				// constant has gives an empty cell. For example id 2 returns the constant whose
				// getId is 2.
				for (StandardFunction standard : StandardFunction.values()) {
					if (function.getStandardFunctionId() != null && standard.getId() == function.getStandardFunctionId()) {
						return standard;
					}
				}
				return null;
			case 4:
				return function.isEgenregistreres();
			// Every column from 5 up falls to the category registration flag.
			default:
				return function.isEgenregistreresKategori();
		}
	}

	public String getHeaderValue(int column) {
		return HEADERS[column];
	}

	public int getPrefferedWith(int column) {
		return WIDTHS[column];
	}
}
