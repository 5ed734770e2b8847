/*
 * Reports the group's selected ButtonModel as the tracked value, listening through the inherited
 * listener to each button's item events.
 */
package com.dx.gui;

import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * Tracks which button of a group is selected.
 */
public class ButtonGroupChange extends FieldChange {

	private final ButtonGroup group;

	public ButtonGroupChange(ButtonGroup group, ChangeListener changeListener) {
		this.group = group;
		// Only the buttons in the group at this point are listened to.
		for (AbstractButton button : Collections.list(group.getElements())) {
			button.addItemListener(listener);
		}
		track(changeListener);
	}

	protected Object getValue() {
		// Null when no button of the group is selected.
		return group.getSelection();
	}

	public void cleanup() {
		for (AbstractButton button : Collections.list(group.getElements())) {
			button.removeItemListener(listener);
		}
		super.cleanup();
	}
}
