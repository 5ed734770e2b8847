/*
 * Menu action for mass registration; each time it fires it creates a new TopTourMasseRegistrering
 * window and displays it.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class ShowTopTourMassRegistrationAction extends GenericAction {

	public ShowTopTourMassRegistrationAction() {
		super("Massepåmelding","Massepåmelding");
	}
	
	public void actionPerformed(ActionEvent e) {
		new TopTourMasseRegistrering().display();
	}

}
