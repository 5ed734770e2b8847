/*
 * Registers itself with the Proxies singleton when constructed, so Proxies enables it only while
 * the focused component has a DeleteProxy that can delete. When used, it looks up that proxy again
 * and builds a confirmation from the proxy's verb and description. It deletes only if the user
 * answers yes, and then refreshes every action's state.
 */
package com.dx.gui.proxies;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;

/**
 * Deletes through the focused component's DeleteProxy, after confirmation.
 */
public class DeleteAction extends GenericAction
{
	public DeleteAction()
	{
		super("Slett", "Slett det valgte", ImageLoader.loadImageIcon("dx", "delete.png"), "DELETE");
		// A text field keeps its own Delete key.
		setCanBeOveridden(true);
		Proxies.getInstance().deleteAction = this;
		Proxies.getInstance().update();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		DeleteProxy proxy = Proxies.getInstance().find(DeleteProxy.class);
		// canDelete is checked again because focus or selection may have changed since the enabled
		// state was last set.
		if (proxy != null && proxy.canDelete())
		{
			String verb = proxy.getDeleteActionName() != null ? proxy.getDeleteActionName() : "slette";
			String message = String.format("Vil du %s %s?", verb, proxy.getDeleteDescription());
			if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), message, "Bekreft", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				proxy.delete();
		}
		// Runs even after a no answer or when no proxy is found, so the enabled state follows the
		// selection after the delete.
		Proxies.getInstance().update();
	}
}
