/*
 * Action bound to control shift L that calls disconnect(false) on the shared connection, and does
 * nothing when it is not connected.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;

import java.awt.event.ActionEvent;

public class LogoutAction extends GenericAction {

    public LogoutAction() {
        super("Logg ut", "Logg ut av applikasjonen", null, "control shift L");
    }

    public void actionPerformed(ActionEvent e) {
        Connection connection = Connection.getInstance();
        if (connection.isConnected()) {
            connection.disconnect(false);
        }
    }
}
