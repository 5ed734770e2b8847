/*
 * Keeps a reference to the start frame's search panel and, for every change to the document,
 * prints the current call stack to standard error.
 */
package com.dx.topptur;

import com.dx.gui.DocumentChangeAdapter;

import javax.swing.event.DocumentEvent;

class SearchPanelDocumentListener extends DocumentChangeAdapter {
	final StartFrameSearchPanel searchPanel;
	
	SearchPanelDocumentListener(StartFrameSearchPanel searchPanel) {
		this.searchPanel = searchPanel;
	}

	public void documentChanged(DocumentEvent e) {
		new Throwable().printStackTrace();
	}
}
