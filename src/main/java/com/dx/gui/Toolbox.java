/*
 * GridLayout with the given number of columns and 2 pixel gaps; add builds a button for each
 * action that cannot take focus.
 */
package com.dx.gui;

import java.awt.GridLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Grid of tool buttons, a given number of columns wide. A button with an icon shows only the
 * icon; the action's name is its tooltip.
 */
public class Toolbox extends JPanel {
	public Toolbox(int columns) {
		// Zero rows lets the grid grow as buttons are added; for example, 5 buttons in 2 columns
		// make 3 rows.
		super(new GridLayout(0, columns, 2, 2));
	}

	public JButton add(Action action) {
		JButton button = new JButton(action);
		if (button.getIcon() != null) {
			button.setHideActionText(true);
			button.setToolTipText((String) action.getValue(Action.NAME));
		}
		// Clicking a tool leaves the focus where it was.
		button.setFocusable(false);
		add(button);
		return button;
	}
}
