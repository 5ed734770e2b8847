/*
 * Base of the field change trackers. The starting value is captured by track and by clearChanges,
 * and isChanged recomputes the current value on each call, so undoing an edit counts as unchanged
 * again. The shared listener passes both document and item events to fireChange without checking
 * the value.
 */
package com.dx.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.event.DocumentEvent;

/**
 * A Change of one value read from a component: changed while the value differs from the one it
 * had when tracking began or at the last clearChanges. Subclasses hang {@link #listener} on their
 * component and call {@link #track} at the end of their constructor.
 */
abstract class FieldChange extends AbstractChange {

	/**
	 * Package-visible so subclasses can add and remove this same instance on their components.
	 */
	final Listener listener = new Listener();
	private Object origValue;

	protected abstract Object getValue();

	void track(ChangeListener changeListener) {
		// Reads getValue, so the subclass's field must already be assigned; this is why track goes
		// at the end of the constructor.
		origValue = getValue();
		addChangeListener(changeListener);
	}

	public boolean isChanged() {
		return !Objects.equals(origValue, getValue());
	}

	public void clearChanges() {
		origValue = getValue();
	}

	public Object getOrigValue() {
		return origValue;
	}

	class Listener extends DocumentChangeAdapter implements ItemListener {

		public void documentChanged(DocumentEvent e) {
			fireChange();
		}

		public void itemStateChanged(ItemEvent e) {
			fireChange();
		}
	}
}
