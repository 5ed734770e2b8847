/*
 * An action that looks for a ViewSeatStatusesPanel already in the main frame's layered pane. If
 * one is there, it only remembers that panel. Otherwise it displays the remembered panel, creating
 * one on first use.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JLayeredPane;

/**
 * Shows the legend of the seat statuses (ViewSeatStatusesPanel) again after the user has closed
 * it.
 */
public class ViewSeatStatusAction extends GenericAction
{
	private ViewSeatStatusesPanel panel;

	public ViewSeatStatusAction()
	{
		super("Setestatuser", "Vis forklaring av setestatusene");
	}

	public void actionPerformed(ActionEvent e)
	{
		JLayeredPane layeredPane = GuiUtil.getMainFrame().getLayeredPane();
		// The layered pane is scanned on every call; while a panel is still in it, the action
		// shows nothing new.
		for (Component component : layeredPane.getComponents())
			if (component instanceof ViewSeatStatusesPanel)
			{
				// Already shown; it is the one to show again once closed.
				panel = (ViewSeatStatusesPanel) component;
				return;
			}
		// The panel is kept between calls, so the same one is displayed again rather than a new
		// one each time.
		if (panel == null)
			panel = new ViewSeatStatusesPanel();
		panel.display();
	}
}
