/*
 * Wraps a plain value for FieldChange by supplying its getValue. The constructor stores the
 * original value and then calls track(null), and setValue stores the new value and then calls
 * fireChange.
 */
package com.dx.gui;

/**
 * Tracks a value that the page sets itself with setValue, such as a loaded image.
 */
public class ObjectChange extends FieldChange {

	private Object value;

	public ObjectChange(Object origValue) {
		value = origValue;
		track(null);
	}

	protected Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
		fireChange();
	}
}
