/*
 * Table model for the basket of registration entries, with a header at row 0 and a remove column
 * 5. The constructor stores itself as the static instance, so getInstance returns the most
 * recently built basket. Editing column 5 removes that entry on the event thread and returns to
 * the main view once the basket is empty. Totals add up each entry's category price.
 */
package com.dx.topptur;

import com.dx.common.TextUtil;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

public class SelfRegisterShoppingBasket extends DXAbstractTableModel<SelfRegisterEntry> {

	/**
	 * Null until a basket has been constructed; each new basket replaces the previous one.
	 */
	private static SelfRegisterShoppingBasket instance;

	@Override
	public int getColumnCount() {
		return 6;
	}

	public SelfRegisterShoppingBasket() {
		instance = this;
	}

	public static SelfRegisterShoppingBasket getInstance() {
		return instance;
	}

	@Override
	public int getRowCount() {
		if (data.size() > 0) {
			return data.size() + 1;
		}
		return 0;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex == 0) {
			switch (columnIndex) {
			case 0:
				return "";

			case 1:
				return "Fornavn";

			case 2:
				return "Etternavn";

			case 3:
				return "Kategori";

			case 4:
				return "Pris";

			case 5:
				return "";
			}
		}

		SelfRegisterEntry entry = data.get(rowIndex - 1);
		switch (columnIndex) {
		case 0:
			return "";

		case 1:
			return entry.person.getFirstName();

		case 2:
			return entry.person.getLastName();

		case 3:
			return entry.category.getTekst();

		case 4:
			// Price shown with two decimals.
			return TextUtil.format(entry.category.getPrice(), 2);

		}
		return null;
	}

	public int getAntall() {
		return data.size();
	}

	@Override
	public void setValueAt(Object aValue, final int rowIndex, int columnIndex) {
		// The edited value is ignored: any edit of column 5 removes entry rowIndex-1, later, on
		// the event thread.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				remove(rowIndex - 1);
				if (data.size() == 0) {
					// With no entries left the header row 0 also disappears, so its deletion is
					// reported here.
					fireTableRowsDeleted(0, 0);
					TopTourSelfRegister.getInstance().showMain();
				}
			}
		});
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return rowIndex > 0 && columnIndex == 5;
	}

	public float getAmount() {
		float amount = (float) 0.0;
		for (int i = 0; i < data.size(); i++) {
			SelfRegisterEntry entry = data.get(i);
			amount += entry.category.getPrice();
		}
		return amount;
	}

	public List<SelfRegisterEntry> getData() {
		return data;
	}

	/**
	 * Returns the first entry's person, or null when the basket is empty.
	 */
	public Person get() {
		if (data.size() == 0) {
			return null;
		}
		return data.get(0).person;
	}

	/**
	 * Adds up the same category prices as getAmount, as a float.
	 */
	public float getTotalAmount() {
		float amount = 0.0F;
		for (int i = 0; i < data.size(); i++) {
			amount += data.get(i).category.getPrice();
		}
		return amount;
	}

}
