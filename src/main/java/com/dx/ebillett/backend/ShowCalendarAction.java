/*
 * Toggle action that switches a ShowPickGui between the Sal grid and the list view. It labels
 * itself with the view it would switch to, and it saves the current view in the calendar-view
 * setting.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.Settings;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/** Veksler mellom salmatrise og listevisning */
public class ShowCalendarAction extends GenericAction {

	/**
	 * True while the list is shown; the stored setting holds the opposite, with true meaning the
	 * grid.
	 */
	boolean listeVisning;
	
	private ImageIcon viewCalendarIcon = ImageLoader.loadImageIcon("icons", "calendar_view_week.png");
	private ImageIcon viewListIcon = ImageLoader.loadImageIcon("icons", "application_view_list.png");

	private ShowPickGui gui;

	private static final String SAL_MATRISE = "Salmatrise";
	private static final String LISTEVISNING = "Liste";

	public ShowCalendarAction(ShowPickGui gui) {
		this.gui = gui;
		// A stored true (grid) gives listeVisning false, so the button reads Liste and offers the
		// list.
		listeVisning = !Settings.getInstance().getValueAsBoolean("calendar-view", false);

		if (listeVisning) {
			setName(SAL_MATRISE);
			setHelpText(SAL_MATRISE);
			setSmallIcon(viewCalendarIcon);
		} else {
			setName(LISTEVISNING);
			setHelpText(LISTEVISNING);
			setSmallIcon(viewListIcon);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (listeVisning) {
			gui.showCalendar();
			setName(LISTEVISNING);
			setHelpText(LISTEVISNING);
			setSmallIcon(viewListIcon);
		} else {
			gui.showTable();
			setName(SAL_MATRISE);
			setHelpText(SAL_MATRISE);
			setSmallIcon(viewCalendarIcon);
		}
		listeVisning = !listeVisning;
		
		// Written after the flip, so it records the view just shown: after showTable, listeVisning
		// is true and false is stored.
		Settings.getInstance().setValue("calendar-view", !listeVisning);
	}

}
