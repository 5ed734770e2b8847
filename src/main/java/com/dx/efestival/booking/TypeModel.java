/*
 * Holds a combo box's room types in a model that, once a type is chosen, never goes back to none.
 * It also lets code change the shown type while the combo's action listeners are detached.
 */
package com.dx.efestival.booking;

import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * The room types of a combo box. select shows a type without telling the combo's action listeners
 * (which set the bed count to the type's default); a user's choice tells them as usual. It starts
 * with no type, so a page showing no allotment yet has nothing changed; once a type is selected
 * there always is one.
 */
public class TypeModel extends DefaultComboBoxModel<RoomType> {
	private final JComboBox comboBox;

	public TypeModel(JComboBox comboBox) {
		super(RoomType.values());
		// Calls the superclass directly because the override ignores null; without this,
		// DefaultComboBoxModel would start with the first type selected.
		super.setSelectedItem(null);
		this.comboBox = comboBox;
	}

	@Override
	public void setSelectedItem(Object item) {
		// Clearing the combo keeps the last type.
		if (item != null) {
			super.setSelectedItem(item);
		}
	}

	public void select(RoomType type) {
		// The listeners are taken as an array first so the same ones, in the same order, are
		// re-added after the silent selection.
		ActionListener[] listeners = comboBox.getActionListeners();
		for (ActionListener listener : listeners) {
			comboBox.removeActionListener(listener);
		}
		comboBox.setSelectedItem(type);
		for (ActionListener listener : listeners) {
			comboBox.addActionListener(listener);
		}
	}

	/** The selected type. */
	public RoomType get() {
		return (RoomType) getSelectedItem();
	}
}
