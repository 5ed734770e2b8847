/*
 * Registers itself with Proxies like the delete and insert actions. When used, it checks willSave
 * again and hands proxy.save to a RunnableDialog as a RunnableTask, with a message built from the
 * proxy's description. A DatabaseException is shown to the user, and update runs afterwards in
 * either case, moving to the event thread through Proxies.
 */
package com.dx.gui.proxies;

import java.awt.event.ActionEvent;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

/**
 * Saves through the focused component's SaveProxy, off the event thread behind a busy dialog.
 */
public class SaveAction extends GenericAction
{
	public SaveAction()
	{
		super("Lagre", "Lagre endringer", ImageLoader.loadImageIcon("dx", "save.png"), "control S");
		Proxies.getInstance().saveAction = this;
		Proxies.getInstance().update();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Made final so the task can capture it; the proxy is fixed before the task starts, even
		// if the focus moves later.
		final SaveProxy proxy = Proxies.getInstance().find(SaveProxy.class);
		if (proxy == null || !proxy.willSave())
			return;
		String description = proxy.getSaveDescription();
		// A null description gives a generic message.
		new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", description != null ? "Lagrer " + description : "Lagrer", new RunnableTask()
		{
			@Override
			public void run()
			{
				try
				{
					proxy.save();
				}
				catch (DatabaseException ex)
				{
					GuiUtil.showError(ex);
				}
				Proxies.getInstance().update();
			}
		}, true);
	}
}
