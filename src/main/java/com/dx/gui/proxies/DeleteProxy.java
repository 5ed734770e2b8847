/*
 * Proxies looks this up, and DeleteAction uses the three query methods to enable itself and to
 * confirm before calling delete.
 */
package com.dx.gui.proxies;

/**
 * What DeleteAction deletes while the component it is registered for (Proxies.applyCapabilities)
 * or one inside it has the focus.
 */
public interface DeleteProxy
{
	/**
	 * Proxies.update also reads this to set the action's enabled state.
	 */
	boolean canDelete();

	/**
	 * The verb of the confirmation ("fjerne"); null for "slette".
	 */
	String getDeleteActionName();

	/**
	 * What is deleted, as shown in the confirmation.
	 */
	String getDeleteDescription();

	void delete();
}
