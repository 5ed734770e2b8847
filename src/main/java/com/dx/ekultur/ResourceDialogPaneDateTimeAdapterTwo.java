/*
 * Same behaviour as the other date-time adapter: any reported document change calls
 * pane.dateTimeChanged(null).
 */
package com.dx.ekultur;

import com.dx.gui.DocumentChangeAdapter;

import javax.swing.event.DocumentEvent;

class ResourceDialogPaneDateTimeAdapterTwo extends DocumentChangeAdapter {
	final ResourceDialogPane pane;
	
	ResourceDialogPaneDateTimeAdapterTwo(ResourceDialogPane pane) {
		this.pane = pane;
	}
	
	public void documentChanged(DocumentEvent e) {
		pane.dateTimeChanged(null);
	}
}
