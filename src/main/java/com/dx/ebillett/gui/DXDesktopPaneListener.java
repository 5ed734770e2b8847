/*
 * Two callbacks that receive DXDesktopPane's add and remove events.
 */
package com.dx.ebillett.gui;

public interface DXDesktopPaneListener
{
	void internalFrameAdded(DXDesktopEvent event);

	void internalFrameRemoved(DXDesktopEvent event);
}
