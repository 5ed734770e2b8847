/*
 * Non-floating rollover toolbar whose action buttons are made unfocusable, with a way to take an
 * action's button out again.
 */
package com.dx.gui;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Fixed toolbar whose buttons do not take the focus, so the component an action works on keeps it.
 */
public class DXToolbar extends JToolBar
{
	public DXToolbar()
	{
		setFloatable(false);
		setRollover(true);
	}

	@Override
	protected JButton createActionComponent(Action action)
	{
		JButton button = super.createActionComponent(action);
		button.setFocusable(false);
		return button;
	}

	/**
	 * Removes the button of the action.
	 */
	public void removeAction(Action action)
	{
		// getComponents returns an array, so removing while iterating is allowed; every button of
		// the action is removed.
		for (Component component : getComponents())
		{
			if (component instanceof AbstractButton && ((AbstractButton) component).getAction() == action)
				remove(component);
		}
		// Lays out and repaints even when nothing was removed.
		revalidate();
		repaint();
	}
}
