/*
 * JButton built from an Action that never takes the keyboard focus when clicked.
 */
package com.dx.ebillett.gui;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Toolbar button that does not take the keyboard focus, so the table the user works in keeps it.
 */
public class FocusButton extends JButton
{
	public FocusButton(Action action)
	{
		super(action);
		setFocusable(false);
	}
}
