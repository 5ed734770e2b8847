/*
 * Calls pane.recalculatePrice each time the listened document reports a change through
 * documentChanged.
 */
package com.dx.ekultur;

import com.dx.gui.DocumentChangeAdapter;

import javax.swing.event.DocumentEvent;

class ResourceDialogPaneRecalculateAdapter extends DocumentChangeAdapter {
	final ResourceDialogPane pane;
	
	ResourceDialogPaneRecalculateAdapter(ResourceDialogPane pane) {
		this.pane = pane;
	}
	
	public void documentChanged(DocumentEvent e) {
		pane.recalculatePrice();
	}
}
