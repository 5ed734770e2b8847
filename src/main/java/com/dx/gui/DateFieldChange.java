/*
 * Attaches the shared listener to the date field's document, so every edit reports a change. track
 * then records the starting date, and isChanged compares the parsed date against it. cleanup
 * detaches the listener again.
 */
package com.dx.gui;

/**
 * Tracks the date of a DateField; reported while the user types, as soon as the text reads as
 * another date.
 */
public class DateFieldChange extends FieldChange {

	private final DateField field;

	public DateFieldChange(DateField field) {
		this(field, null);
	}

	public DateFieldChange(DateField field, ChangeListener changeListener) {
		this.field = field;
		field.getTextField().getDocument().addDocumentListener(listener);
		track(changeListener);
	}

	protected Object getValue() {
		return field.getDate();
	}

	public void cleanup() {
		field.getTextField().getDocument().removeDocumentListener(listener);
		super.cleanup();
	}
}
