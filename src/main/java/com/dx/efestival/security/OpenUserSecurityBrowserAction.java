/*
 * Action that opens the user browser in a 600 by 400 internal frame, building it on a new thread
 * so actionPerformed returns at once.
 */
package com.dx.efestival.security;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class OpenUserSecurityBrowserAction extends GenericAction {

	public OpenUserSecurityBrowserAction() {
		super("Brukere", "Brukere");
	}
	
	public void actionPerformed(ActionEvent e) {
		new Thread(new Runnable() {
			public void run() {
				try {
					new DXInternalFrame("Brukere", new UserSecurityBrowser()).display(600, 400);
				} catch (DatabaseException e) {
					// Raised when the browser's constructor fails, in which case no frame is
					// shown.
					MainFrame.showError(e);
				}				
			}
		}).start();
	}

}
