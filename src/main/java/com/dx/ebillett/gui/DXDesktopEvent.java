/*
 * An immutable event that DXDesktopPane builds for each added or removed child, carrying the child
 * itself and the internal frame it belongs to.
 */
package com.dx.ebillett.gui;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JInternalFrame;

/**
 * A component added to or removed from a DXDesktopPane: an internal frame, or the desktop icon
 * of an iconified frame (then getInternalFrame is the frame it stands for).
 */
public class DXDesktopEvent extends EventObject
{
	private final Component comp;
	private final JInternalFrame internalFrame;

	public DXDesktopEvent(DXDesktopPane source, Component comp, JInternalFrame internalFrame)
	{
		super(source);
		this.comp = comp;
		this.internalFrame = internalFrame;
	}

	/**
	 * The child that was added or removed; for a desktop icon, this differs from getInternalFrame.
	 */
	public Component getComp()
	{
		return comp;
	}

	public JInternalFrame getInternalFrame()
	{
		return internalFrame;
	}
}
