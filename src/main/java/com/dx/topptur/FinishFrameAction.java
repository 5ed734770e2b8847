/*
 * Opens a new finish window, 700 by 400 and fitted to the desktop, each time the action fires.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class FinishFrameAction extends GenericAction {
	public FinishFrameAction() {
		super("Målvindu", "Åpne målvindu",
				ImageLoader.loadImageIcon("icons", "medal_gold_2.png"));
	}

	public void actionPerformed(ActionEvent e) {
		new FinishFrame().display(700, 400, true);
	}
}
