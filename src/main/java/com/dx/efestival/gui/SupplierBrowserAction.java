/*
 * Opens a supplier browser in an internal window of 600 by 400 when the action fires. The browser
 * is built on a new thread, off the event thread. A DatabaseException from building it is shown
 * through MainFrame.showError.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class SupplierBrowserAction extends GenericAction
{
	public SupplierBrowserAction()
	{
		super("Leverandører", "Håndtere leverandører");
	}

	public void actionPerformed(ActionEvent e)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					new DXInternalFrame("Leverandører",
							new SupplierBrowser(true)).display(600, 400);
				}
				catch (DatabaseException exception)
				{
					MainFrame.showError(exception);
				}
			}
		}).start();
	}
}
