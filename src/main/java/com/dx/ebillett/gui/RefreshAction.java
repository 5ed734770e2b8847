/*
 * Refresh action that reloads the show data on a new background thread for each trigger. The
 * thread shows a loading page and calls InternalModel.reloadShows(). A DatabaseException is
 * reported through MainFrame.showError. The finally block disposes the loading page, so it closes
 * after both success and failure.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.InternalModel;

import java.awt.event.ActionEvent;

public class RefreshAction extends GenericAction {

	public RefreshAction() {
		super("Oppdater", "Oppdater innhold", ImageLoader.loadImageIcon("dx", "sync.gif"), "F5", false);
	}

	public void actionPerformed(ActionEvent e) {
		new Thread(new Runnable() {

			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Oppfrisker...");
					InternalModel.getInstance().reloadShows();
				} catch (DatabaseException e1) {
					MainFrame.showError(e1.getMessage(), "Feil under oppfrisking", e1);
				}
				finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
}
