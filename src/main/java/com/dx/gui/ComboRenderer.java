/*
 * Combo box that only displays a value, for use as a table cell renderer.
 */
package com.dx.gui;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A closed combo box used as a table cell renderer: it shows the value given to setValue.
 */
public class ComboRenderer extends JComboBox {
	public ComboRenderer() {
		super(new DefaultComboBoxModel());
	}

	public void setValue(Object value) {
		// DefaultComboBoxModel accepts an item that is not in its list, so any value can be shown
		// without adding it.
		getModel().setSelectedItem(value);
	}
}
