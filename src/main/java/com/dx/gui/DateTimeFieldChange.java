/*
 * Tracks both parts: one listener sits on the date field's text document and on the time field's
 * document. An edit in either part fires a change, and isChanged compares the combined date.
 * cleanup removes the listener from both documents.
 */
package com.dx.gui;

/**
 * Tracks the date and time of a DateTimeField2.
 */
public class DateTimeFieldChange extends FieldChange {

	private final DateTimeField2 field;

	public DateTimeFieldChange(DateTimeField2 field, ChangeListener changeListener) {
		this.field = field;
		field.getDateField().getTextField().getDocument().addDocumentListener(listener);
		field.getTimeField().getDocument().addDocumentListener(listener);
		track(changeListener);
	}

	protected Object getValue() {
		return field.getDate();
	}

	public void cleanup() {
		field.getDateField().getTextField().getDocument().removeDocumentListener(listener);
		field.getTimeField().getDocument().removeDocumentListener(listener);
		super.cleanup();
	}
}
