/*
 * Action that opens a new 640 by 480 user manager window each time it fires. It subscribes to
 * connection events when constructed. On each connect it enables itself only if Connection
 * authorizes its level 1. A disconnect leaves the enabled state as it is.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;

import java.awt.event.ActionEvent;

public class ShowUserManagerAction extends GenericAction implements ConnectionListener, SecureObject {

	public ShowUserManagerAction() {
		super("Brukere","Håndtere brukere");
		Connection.getInstance().addConnectionListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		new UserManager().display(640,480);
	}

	public void connect() throws Exception {
		setEnabled(Connection.isAuthorized(this));		
	}

	public void disconnect() {
		
	}

	public int getAuthorizationLevel() {
		return 1;
	}

	public String getDescription() {
		return null;
	}

}
