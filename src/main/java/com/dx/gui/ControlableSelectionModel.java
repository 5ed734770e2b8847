/*
 * Selection model whose value-changed events can be muted: fireValueChanged drops them while they
 * are muted.
 */
package com.dx.gui;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;

/**
 * Selection model whose change events can be switched off while the owner rebuilds its rows.
 * Since the owner hears nothing meanwhile, it is repainted when they are switched on again.
 */
public class ControlableSelectionModel extends DefaultListSelectionModel {
	private JComponent owner;
	private boolean fireSelectionChange = true;

	public ControlableSelectionModel(JComponent owner) {
		this.owner = owner;
	}

	public void setFireSelectionChange(boolean fireSelectionChange) {
		this.fireSelectionChange = fireSelectionChange;
		// Only switching on repaints; switching off leaves the view as it is.
		if (fireSelectionChange) {
			owner.repaint();
		}
	}

	protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
		if (fireSelectionChange) {
			// Muting only drops the events: the selection itself still changes, and dropped events
			// are never sent later.
			super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
		}
	}
}
