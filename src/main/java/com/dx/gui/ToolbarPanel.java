/*
 * Puts a DXToolbar at the north of a BorderLayout and the given component in the center. add and
 * addSeparator pass straight to the toolbar, so actions go onto the toolbar and not onto the
 * panel.
 */
package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A component with a toolbar above it.
 */
public class ToolbarPanel extends JPanel
{
	private DXToolbar toolbar = new DXToolbar();

	public ToolbarPanel(Component center)
	{
		super(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);
	}

	public JButton add(Action action)
	{
		return toolbar.add(action);
	}

	public void addSeparator()
	{
		toolbar.addSeparator();
	}
}
