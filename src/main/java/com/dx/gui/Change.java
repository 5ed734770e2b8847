/*
 * The contract shared by the field changes: listeners are told of possible changes and ask
 * isChanged, and cleanup detaches from the watched component.
 */
package com.dx.gui;

/**
 * Edit tracking: something the user can change, compared with the value it was loaded with.
 */
public interface Change {

	boolean isChanged();

	/** Makes the current value the unchanged one. */
	void clearChanges();

	void addChangeListener(ChangeListener listener);

	void removeChangeListener(ChangeListener listener);

	/** Lets go of what the change listens to. */
	void cleanup();
}
