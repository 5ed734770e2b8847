/*
 * Toolbar action that opens the ebillett search dialog. It is enabled on connect only if
 * Connection.isAuthorized accepts it, and it is disabled on disconnect.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.gui.SearchEbillettDialog;

import java.awt.event.ActionEvent;

/**
 * This action shows the dialog for searching tickets in the ebillett system.
 */
public class SendTicketAction extends GenericAction implements SecureObject,
		ConnectionListener {

	public SendTicketAction() {
		super("Søk ebillett", "Søk i ebilletter", GuiUtil.resize(ImageLoader
				.loadImageIcon("dx", "ebillett.jpg"), 16, 16));
		// Registering here means the connect and disconnect methods below turn the action on and
		// off as the connection changes.
		Connection.getInstance().addConnectionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		new SearchEbillettDialog().display();
	}

	public int getAuthorizationLevel() {
		return 3;
	}

	public void connect() throws Exception {
		setEnabled(Connection.isAuthorized(this));
	}

	public void disconnect() {
		setEnabled(false);
	}

	public String getDescription() {
		return null;
	}

}
