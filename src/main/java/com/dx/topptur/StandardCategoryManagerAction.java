/*
 * Action that opens a new 640 by 480 standard category manager window. It subscribes to connection
 * events when built. On connect it enables itself only if Connection authorizes its level 1, and
 * disconnect changes nothing. Its description repeats its tooltip text.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;

import java.awt.event.ActionEvent;

public class StandardCategoryManagerAction extends GenericAction implements SecureObject, ConnectionListener {

	public StandardCategoryManagerAction() {
		super("Kategorier","Håndtere standard kategorier");
		Connection.getInstance().addConnectionListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		new StandardCategoryManager().display(640,480);
	}

	public int getAuthorizationLevel() {
		return 1;
	}
	
	public void connect() throws Exception {
		setEnabled(Connection.isAuthorized(this));
	}
	
	public void disconnect() {
		
	}

	public String getDescription() {
		return "Håndtere standard kategorier";
	}
	
}
