/*
 * Action with a green flag icon that, each time it fires, opens a new start frame at 700 by 500,
 * fitted to the desktop.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class StartFrameAction extends GenericAction {

	public StartFrameAction() {
		super("Startvindu","\u00c5pne startvindu",ImageLoader.loadImageIcon("icons","flag_green.png"));
	}
	
	public void actionPerformed(ActionEvent e) {
		new StartFrame().display(700, 500, true);
	}

}
