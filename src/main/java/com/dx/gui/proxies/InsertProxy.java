/*
 * Proxies looks this up; canInsert decides whether InsertAction is enabled, and doInsert receives
 * the action's event.
 */
package com.dx.gui.proxies;

import java.awt.event.ActionEvent;

/**
 * What InsertAction does while the component it is registered for, or one inside it, has the focus.
 */
public interface InsertProxy
{
	boolean canInsert();

	void doInsert(ActionEvent e);
}
