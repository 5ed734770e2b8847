/*
 * SaveAction looks this up through Proxies: willSave decides whether it is enabled,
 * getSaveDescription names the work in the busy dialog, and save may throw DatabaseException.
 */
package com.dx.gui.proxies;

import com.dx.db.DatabaseException;

/**
 * What SaveAction saves while the component it is registered for, or one inside it, has the focus.
 */
public interface SaveProxy
{
	/**
	 * Whether there is something to save.
	 */
	boolean willSave();

	/**
	 * Saves; called off the event thread.
	 */
	void save() throws DatabaseException;

	/**
	 * Null leaves the dialog with a generic message.
	 */
	String getSaveDescription();
}
