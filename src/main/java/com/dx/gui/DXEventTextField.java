/*
 * Text field that calls the abstract handleUpdate() from a document listener added in its
 * constructor, so subclasses can react to each edit.
 */
package com.dx.gui;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

/**
 * A text field that calls handleUpdate() on every change of its text (e.g. to filter a table as
 * the user types).
 */
public abstract class DXEventTextField extends JTextField {

	public DXEventTextField(int columns) {
		super(columns);
		getDocument().addDocumentListener(new DocumentChangeAdapter() {
			public void documentChanged(DocumentEvent e) {
				handleUpdate();
			}
		});
	}

	/**
	 * Called on the thread that changed the document, during the change notification.
	 */
	public abstract void handleUpdate();
}
