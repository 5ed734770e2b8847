package com.dx.efestival.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

/**
 * GenericAction som viser sms-logg
 */
public class SMSLogAction extends GenericAction {

	/**
	 * Standardkonstruktør som definerer action
	 */
	public SMSLogAction() {
		super("SMS Logg", "Vis SMS logg");
	}

	/** {@inheritDoc} */
	public void actionPerformed(ActionEvent aevt) {
		// Each use opens a new log frame of 800x600.
		new SMSLogFrame().display(800, 600);
	}
}
