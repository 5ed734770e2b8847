/*
 * Keeps only the selection; subclasses supply the items.
 */
package com.dx.gui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Base of the combo models: keeps the selected item and tells the combo when it changes.
 * Subclasses supply getSize and getElementAt.
 */
public abstract class AbstractComboBoxModel extends AbstractListModel implements ComboBoxModel {
	private Object selectedItem;

	public Object getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(Object item) {
		// Fires only when the new item differs by equals, with null handled on both sides. The -1,
		// -1 range is how Swing's DefaultComboBoxModel reports a selection change to the combo.
		if (item == null ? selectedItem != null : !item.equals(selectedItem)) {
			selectedItem = item;
			fireContentsChanged(this, -1, -1);
		}
	}
}
