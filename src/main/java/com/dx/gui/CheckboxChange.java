/*
 * Reports the check box's selected state as the tracked value, listening to its item events until
 * cleanup removes that listener.
 */
package com.dx.gui;

import javax.swing.JCheckBox;

/**
 * Tracks whether a check box is selected.
 */
public class CheckboxChange extends FieldChange {

	private final JCheckBox checkBox;

	public CheckboxChange(JCheckBox checkBox, ChangeListener changeListener) {
		this.checkBox = checkBox;
		checkBox.addItemListener(listener);
		track(changeListener);
	}

	protected Object getValue() {
		// Boxed to Boolean, so the values can be compared as objects.
		return checkBox.isSelected();
	}

	public void cleanup() {
		checkBox.removeItemListener(listener);
		super.cleanup();
	}
}
