/*
 * JComboBox that installs a DXComboRenderer in both constructors; the renderer keeps the box so it
 * reads whatever model is current when it paints.
 */
package com.dx.gui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box whose renderer names an empty selection after a DXComboModel.
 */
public class DXComboBox extends JComboBox {
	public DXComboBox() {
		setRenderer(new DXComboRenderer(this));
	}

	public DXComboBox(ComboBoxModel model) {
		super(model);
		setRenderer(new DXComboRenderer(this));
	}
}
