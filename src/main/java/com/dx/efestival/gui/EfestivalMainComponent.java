/*
 * Contract for the list part of an EfestivalWindow: the window listens to its selection, shows the
 * selected object's detail pages, and asks it to undo the selection when the user cancels a
 * switch. It also tells it about saves and fills the tool and filter bars from its lists.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;

import java.awt.Component;
import java.util.List;

import javax.swing.event.ListSelectionListener;

/**
 * The main list of an EfestivalWindow (persons, transports, halls...): the window shows the
 * selected object's detail pages, and puts the list's actions and filters in its tool bars.
 */
public interface EfestivalMainComponent<T extends DataObject> {
	/** A component for the window's left edge, or null. */
	Component getWestComponent();

	/**
	 * The window adds its listener here to follow selection changes in the list.
	 */
	void addSelectionListener(ListSelectionListener listener);

	void removeSelectionListener(ListSelectionListener listener);

	/** The list itself, shown in the upper part of the window. */
	Component getComponent();

	/** The selected object, or null. */
	T getSelectedObject();

	/** Puts the selection back on the object selected before (the user cancelled the switch). */
	void rollbackSelection();

	/**
	 * Tells the window whether more than one row is selected.
	 */
	boolean hasMultipleSelection();

	/** Told after the window has saved the object. */
	void saved(T object);

	/** The height of the list part. */
	int getPrefferedHeight();

	/** ComboSearchFilter, CheckboxSearchFilter or Component entries for the filter bar, or null. */
	List getFilters();

	/** Actions for the tool bar; any other entry is a separator. Null for none. */
	List getActions();

	/**
	 * Moves keyboard focus to the list.
	 */
	void focusMain();

	/** Releases what the list registered, when the window closes. */
	void cleanupMain();

	/** What the window asks to save ("Vil du lagre ..."). */
	String getSaveDescription();
}
