/*
 * Puts a DocumentFilter on the field's document. The filter turns insertions and removals into
 * replace calls, and replace builds the text the edit would produce and passes it to willAccept
 * before applying the edit. Subclasses judge only that full candidate text, so a rule such as a
 * minus sign allowed only at the start can be checked without knowing where the edit happened.
 */
package com.dx.gui;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * A text field that asks willAccept about the whole text an edit would give (typing, pasting,
 * deleting or setText) and refuses the edit when it says no.
 */
public abstract class VerifyInputTextField extends JTextField {

	public VerifyInputTextField() {
		this(0);
	}

	public VerifyInputTextField(int columns) {
		super(columns);
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
				replace(fb, offset, 0, text, attr);
			}

			public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
				replace(fb, offset, length, "", null);
			}

			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				Document document = fb.getDocument();
				String old = document.getText(0, document.getLength());
				// Example: with old text 12, inserting 3 at offset 1 gives 132, and removing one
				// character at offset 0 gives 2.
				String result = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length);
				if (willAccept(result)) {
					fb.replace(offset, length, text, attrs);
				} else {
					// A refused edit leaves the document unchanged; the only response is the look
					// and feel's error feedback.
					UIManager.getLookAndFeel().provideErrorFeedback(VerifyInputTextField.this);
				}
			}
		});
	}

	protected abstract boolean willAccept(String text);
}
