/*
 * Routes insert, remove and attribute changes into one callback, for listeners that only need to
 * know the text changed.
 */
package com.dx.gui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A DocumentListener whose three events all go to documentChanged.
 */
public abstract class DocumentChangeAdapter implements DocumentListener {

	public abstract void documentChanged(DocumentEvent e);

	public void insertUpdate(DocumentEvent e) {
		documentChanged(e);
	}

	public void removeUpdate(DocumentEvent e) {
		documentChanged(e);
	}

	public void changedUpdate(DocumentEvent e) {
		documentChanged(e);
	}
}
