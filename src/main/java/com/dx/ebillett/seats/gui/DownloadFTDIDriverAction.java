/*
 * A menu action whose only work is opening a driver download address, built on the update server's
 * base address, in the desktop browser.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.update.PatchManager;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;

/**
 * Outside Windows the ticket printer's USB-serial adapter needs the FTDI driver: this opens its
 * download from the update server in the browser.
 */
public class DownloadFTDIDriverAction extends GenericAction
{
	public DownloadFTDIDriverAction()
	{
		super("Last ned skriverdriver", "Last ned driver for USB-skriverkabel (FTDI)");
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// A malformed URI, an unsupported desktop or a failing browser launch all end in the
			// catch below and are shown to the user as an error.
			Desktop.getDesktop().browse(new URI(PatchManager.baseURL + "/drivers/ftdi.dmg"));
		}
		catch (Exception ex)
		{
			GuiUtil.showError(ex);
		}
	}
}
