/*
 * Reports the combo box's selected item as the tracked value, listening to its item events until
 * cleanup removes that listener.
 */
package com.dx.gui;

import javax.swing.JComboBox;

/**
 * Tracks the selected item of a combo box (compared with equals).
 */
public class ComboBoxChange extends FieldChange {

	private final JComboBox<?> comboBox;

	public ComboBoxChange(JComboBox<?> comboBox, ChangeListener changeListener) {
		this.comboBox = comboBox;
		comboBox.addItemListener(listener);
		track(changeListener);
	}

	protected Object getValue() {
		// Null when nothing is selected.
		return comboBox.getSelectedItem();
	}

	public void cleanup() {
		comboBox.removeItemListener(listener);
		super.cleanup();
	}
}
