/*
 * Calls pane.dateTimeChanged with null on every change reported for the document it listens to.
 */
package com.dx.ekultur;

import com.dx.gui.DocumentChangeAdapter;

import javax.swing.event.DocumentEvent;

class ResourceDialogPaneDateTimeAdapter extends DocumentChangeAdapter {
	final ResourceDialogPane pane;
	ResourceDialogPaneDateTimeAdapter(ResourceDialogPane pane) {
		this.pane = pane;
	}
	
	public void documentChanged(DocumentEvent e) {
		pane.dateTimeChanged(null);
	}
}
