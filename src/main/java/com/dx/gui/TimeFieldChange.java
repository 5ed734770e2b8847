/*
 * Listens to the TimeField's document and reports the field's current date as the tracked value.
 * cleanup detaches that listener before running the superclass cleanup.
 */
package com.dx.gui;

/**
 * Tracks the time of a TimeField.
 */
public class TimeFieldChange extends FieldChange {

	private final TimeField field;

	public TimeFieldChange(TimeField field, ChangeListener changeListener) {
		this.field = field;
		field.getDocument().addDocumentListener(listener);
		track(changeListener);
	}

	protected Object getValue() {
		return field.getDate();
	}

	public void cleanup() {
		field.getDocument().removeDocumentListener(listener);
		super.cleanup();
	}
}
