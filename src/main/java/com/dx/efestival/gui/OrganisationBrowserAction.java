/*
 * Menu action labelled "Bedrifter/Organisasjoner" that opens an internal frame, 600 by 400,
 * holding a SupplierBrowser created with false.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class OrganisationBrowserAction extends GenericAction {
	public OrganisationBrowserAction() {
		super("Bedrifter/Organisasjoner", "Håndtere bedrifter/organisasjoner");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The browser is built and shown on a new thread, so any database loading it does stays
		// off the event thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new DXInternalFrame("Bedrifter/Organisasjoner", new SupplierBrowser(false)).display(600, 400);
				} catch (DatabaseException ex) {
					// A DatabaseException cannot leave run(), so it is reported through the main
					// window's error display.
					MainFrame.showError(ex);
				}
			}
		}).start();
	}
}
