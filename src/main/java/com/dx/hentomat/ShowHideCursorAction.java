/*
 * F6 action that toggles the kiosk mouse cursor between hidden and the default arrow through
 * Hentomat.flipShowCursor.
 */
package com.dx.hentomat;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class ShowHideCursorAction extends GenericAction {
	private Hentomat hentomat;

	public ShowHideCursorAction(Hentomat hentomat) {
		super("", "", null, "F6");
		this.hentomat = hentomat;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		hentomat.flipShowCursor();
	}
}
