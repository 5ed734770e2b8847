/*
 * Menu action labelled "Personell" with a 16x16 icon; each time it fires it creates a new
 * PersonManager and displays it at 1024 by 768.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class PersonBrowserAction extends GenericAction {
	public PersonBrowserAction() {
		super("Personell", "Personellhåndtering", ImageLoader.loadImageIcon("icons", "16x16/1/07.png"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new PersonManager().display(1024, 768, true);
	}
}
