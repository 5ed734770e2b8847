/*
 * Callback that SplitDockPanel notifies whenever its docked panel is shown or hidden.
 */
package com.dx.gui;

/**
 * Told when a SplitDockPanel opens or closes its docked panel.
 */
public interface SplitDockListener {
	void dockingChanged(Object source, boolean open);
}
