/*
 * Registers itself with Proxies so its enabled state follows the focused component's InsertProxy.
 * When used, it looks up the proxy again, inserts only if canInsert still holds, passes the event
 * on, and then refreshes the actions.
 */
package com.dx.gui.proxies;

import java.awt.event.ActionEvent;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

/**
 * Inserts through the focused component's InsertProxy.
 */
public class InsertAction extends GenericAction
{
	public InsertAction()
	{
		super("Ny", "Legg til ny", ImageLoader.loadImageIcon("dx", "add.png"), "INSERT");
		Proxies.getInstance().insertAction = this;
		Proxies.getInstance().update();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		InsertProxy proxy = Proxies.getInstance().find(InsertProxy.class);
		if (proxy != null && proxy.canInsert())
			proxy.doInsert(e);
		Proxies.getInstance().update();
	}
}
