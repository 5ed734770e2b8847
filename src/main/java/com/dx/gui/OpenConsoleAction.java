/*
 * An action that asks the ConsoleDialog instance to display itself. An IOException from that is
 * shown with GuiUtil.showError instead of being thrown.
 */
package com.dx.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.event.ActionEvent;
import java.io.IOException;

/**
 * Opens the console window.
 */
public class OpenConsoleAction extends GenericAction {

	public OpenConsoleAction() {
		super("Konsoll", "Vis konsollvinduet");
	}

	public void actionPerformed(ActionEvent e) {
		try {
			ConsoleDialog.getInstance().display();
		} catch (IOException ex) {
			GuiUtil.showError(ex);
		}
	}
}
