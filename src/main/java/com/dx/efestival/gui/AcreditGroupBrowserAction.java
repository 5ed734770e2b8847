/*
 * Menu action labelled for categories that, on a new thread, builds a category browser and shows
 * it in a 600 by 400 internal frame. A database error during construction is shown through
 * MainFrame.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.AcreditGroupBrowser;

import java.awt.event.ActionEvent;

public class AcreditGroupBrowserAction extends GenericAction {
	public AcreditGroupBrowserAction() {
		super("Kategorier", "Håndtere kategorier");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new Thread(new Runnable() {
			public void run() {
				try {
					new DXInternalFrame("Kategorier", new AcreditGroupBrowser()).display(600, 400);
				} catch (DatabaseException e) {
					MainFrame.showError(e);
				}
			}
		}).start();
	}
}
