/*
 * Lists the month names in Calendar order, so index 0 is January. getSelectedMonth adds one:
 * Januar gives 1 and Desember gives 12, while no selection (index -1) gives 0.
 */
package com.dx.ebillett.reports;

import javax.swing.JComboBox;

/**
 * The twelve months by name; the index is the Calendar month, getSelectedMonth() its number (1-12).
 */
public class SelectMonthCombo extends JComboBox {

	private static final String[] MONTHS = { "Januar", "Februar", "Mars", "April", "Mai", "Juni", "Juli", "August",
			"September", "Oktober", "November", "Desember" };

	public SelectMonthCombo() {
		super(MONTHS);
	}

	public int getSelectedMonth() {
		return getSelectedIndex() + 1;
	}
}
