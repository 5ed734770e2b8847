/*
 * A JButton for an action that never takes the keyboard focus and always paints with BigButtonUI.
 */
package com.dx.gui;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.plaf.ButtonUI;

/**
 * Big button for an action that leaves the keyboard focus where it is (in the seat map or an
 * input field), so typing goes on after a click.
 */
public class BigToggleFocusButton extends JButton {
	public BigToggleFocusButton(Action action) {
		super(action);
		setFocusable(false);
	}

	/**
	 * Ignores the given UI, so a look-and-feel update still installs BigButtonUI.
	 */
	public void setUI(ButtonUI ui) {
		super.setUI(new BigButtonUI());
	}
}
