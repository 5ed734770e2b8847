/*
 * Works with any text component: it listens to the component's document and uses getText as the
 * tracked value. cleanup removes that listener before running the superclass cleanup.
 */
package com.dx.gui;

import javax.swing.text.JTextComponent;

/**
 * Tracks the text of a text component; getOrigValue() is the text it was loaded with.
 */
public class TxtChange extends FieldChange {

	private final JTextComponent component;

	public TxtChange(JTextComponent component) {
		this(component, null);
	}

	public TxtChange(JTextComponent component, ChangeListener changeListener) {
		this.component = component;
		// The listener is attached to the document held at construction, and cleanup removes it
		// from the document held at that time.
		component.getDocument().addDocumentListener(listener);
		track(changeListener);
	}

	protected Object getValue() {
		return component.getText();
	}

	public void cleanup() {
		component.getDocument().removeDocumentListener(listener);
		super.cleanup();
	}
}
