/*
 * Action that builds a ResourceBrowser inside a DXInternalFrame sized 712 by 600 on a new thread,
 * showing any exception thrown along the way as an error.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class ResourceBrowserAction extends GenericAction {

	
	public ResourceBrowserAction() {
		super("Ressurser", "Håndtere ressurser");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new Thread(new Runnable() {
			public void run() {
				try {
					new DXInternalFrame("Ressurser", new ResourceBrowser()).display(712, 600);
				} catch (Exception e) {
					MainFrame.showError(e);
				}
			}
		}).start();
	}


}
