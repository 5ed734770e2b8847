/*
 * Action that asks the user to confirm a restart, closes an open connection without exiting, and
 * then hands off to ClientRestart.restart, which ends the JVM.
 */
package com.dx.ebillett.client;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class ClientRestartAction extends GenericAction
{
	public ClientRestartAction()
	{
		super("Restart", "Start klienten på nytt");
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		int answer = JOptionPane.showConfirmDialog(
			MainFrame.getMainFrame(), 
			"Vil du virkelig starte på nytt?", "Start på nytt?", 
			JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION)
		{
			Connection connection = Connection.getInstance();
			// This check is needed because disconnect on an unconnected Connection calls
			// System.exit directly, which would end the process before restart registers its
			// shutdown hook.
			if (connection.isConnected())
				connection.disconnect(false);
			ClientRestart.restart();
		}
	}
}
