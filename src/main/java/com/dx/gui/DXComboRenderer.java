/*
 * Renders combo entries as DefaultListCellRenderer does and replaces only the text of the null
 * entry with a label from the box's current model.
 */
package com.dx.gui;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List renderer of a DXComboBox. A null value shows the model's show-all text or combo name
 * when the model is a DXComboModel, else a blank row of normal height.
 */
public class DXComboRenderer extends DefaultListCellRenderer {
	private DXComboBox comboBox;

	public DXComboRenderer(DXComboBox comboBox) {
		this.comboBox = comboBox;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Sets colours, font and text for the value first; only the text is changed afterwards.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value == null) {
			ComboBoxModel model = comboBox.getModel();
			String text = null;
			if (model instanceof DXComboModel) {
				// The show-all text takes precedence; the combo name is the fallback.
				text = ((DXComboModel) model).getShowAllText();
				if (text == null) {
					text = ((DXComboModel) model).getComboName();
				}
			}
			// An empty label is replaced by a single space too.
			setText(text == null || text.length() == 0 ? " " : text);
		}
		return this;
	}
}
