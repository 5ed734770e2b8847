/*
 * Keeps a list of ChangeListener objects, refusing nulls and duplicates, and fireChange calls each
 * one with this; cleanup drops them all.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of a Change; subclasses call fireChange() whenever their value may have
 * changed.
 */
public abstract class AbstractChange implements Change {

	private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	public void addChangeListener(ChangeListener listener) {
		if (listener != null && !changeListeners.contains(listener)) {
			changeListeners.add(listener);
		}
	}

	public void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}

	public void removeChangeListeners() {
		changeListeners.clear();
	}

	public void cleanup() {
		removeChangeListeners();
	}

	protected void fireChange() {
		// Iterates over a copy, so a listener may remove itself or add another during the call
		// without a ConcurrentModificationException.
		for (ChangeListener listener : new ArrayList<ChangeListener>(changeListeners)) {
			listener.change(this);
		}
	}
}
