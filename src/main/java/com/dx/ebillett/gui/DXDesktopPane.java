/*
 * Listens to its own container events and turns each added or removed internal frame or desktop
 * icon into a DXDesktopEvent for the registered DXDesktopPaneListeners. Other kinds of children
 * produce no event.
 */
package com.dx.ebillett.gui;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * A desktop pane that tells its listeners when internal frames (or their desktop icons) are
 * added and removed, so a window menu can list them.
 */
public class DXDesktopPane extends JDesktopPane implements ContainerListener
{
	private final List<DXDesktopPaneListener> listeners = new ArrayList<DXDesktopPaneListener>();

	public DXDesktopPane()
	{
		// Registering itself is what makes componentAdded and componentRemoved run.
		addContainerListener(this);
	}

	public void addDesktopListener(DXDesktopPaneListener listener)
	{
		listeners.add(listener);
	}

	public void componentAdded(ContainerEvent e)
	{
		DXDesktopEvent event = createEvent(e.getChild());
		// Listeners are called over a copy of the list, so one that adds a listener during the
		// call does not break the loop; the new listener hears only later events.
		if (event != null)
			for (DXDesktopPaneListener listener : new ArrayList<DXDesktopPaneListener>(listeners))
				listener.internalFrameAdded(event);
	}

	public void componentRemoved(ContainerEvent e)
	{
		DXDesktopEvent event = createEvent(e.getChild());
		if (event != null)
			for (DXDesktopPaneListener listener : new ArrayList<DXDesktopPaneListener>(listeners))
				listener.internalFrameRemoved(event);
	}

	private DXDesktopEvent createEvent(Component comp)
	{
		if (comp instanceof JInternalFrame)
			return new DXDesktopEvent(this, comp, (JInternalFrame) comp);
		if (comp instanceof JInternalFrame.JDesktopIcon)
			return new DXDesktopEvent(this, comp, ((JInternalFrame.JDesktopIcon) comp).getInternalFrame());
		// Any other kind of child gives null, and both callers then skip it.
		return null;
	}
}
