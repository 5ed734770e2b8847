/*
 * Reloads shows, categories and the hall model on a new thread while a loading page is shown, and
 * reports database errors with a refresh error title.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.seats.gui.SalModel;

import java.awt.event.ActionEvent;

public class RefreshAction extends GenericAction
	{
	public RefreshAction()
		{
		super("Oppdater", "Oppdater innhold", ImageLoader.loadImageIcon("dx", "sync.gif"), "F5", false);
		}

	public void actionPerformed(ActionEvent e)
		{
		new Thread(new Runnable() {
			public void run()
				{
				try
					{
					LoadingPage.getInstance().showLoading("Oppfrisker...");
					// Shows and categories are reloaded before the hall model, and a failure at
					// any step skips the reloads after it.
					InternalModel.getInstance().reloadShows();
					InternalModel.getInstance().reloadCategories();
					SalModel.getInstance().reload();
					}
				catch (DatabaseException e1)
					{
					MainFrame.showError(e1.getMessage(), "Feil under oppfrisking", e1);
					return;
					}
				finally
					{
					// Runs after the return in the catch as well, so the loading page always
					// closes.
					LoadingPage.getInstance().dispose();
					}
				}
		}).start();
		}
	}
