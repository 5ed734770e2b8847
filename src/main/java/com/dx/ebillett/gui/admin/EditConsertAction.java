/*
 * Menu action that opens a new show editing pane each time it is invoked. It starts disabled and
 * registers itself for connection events. On connect it enables itself only if
 * Connection.isAuthorized accepts its authorization level of 1, and disconnect leaves the enabled
 * state unchanged.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;

import java.awt.event.ActionEvent;

public class EditConsertAction extends GenericAction implements SecureObject, ConnectionListener {

	public EditConsertAction() {
		super("Forestillinger", "Håndtere forestillinger", null);
		setEnabled(false);
		Connection.getInstance().addConnectionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		// A fresh pane is built on every invocation, so no editor state carries over between
		// openings.
		EditConsertPane newConsertPane = new EditConsertPane();
		newConsertPane.display();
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
		return "Editere konserter";
	}

}
