/*
 * Action that opens a new CreateTopTourDialog each time it fires. It registers with the Connection
 * singleton, so each connect() enables it only when Connection.isAuthorized accepts authorization
 * level 1.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;

import java.awt.event.ActionEvent;

public class CreateTopTourAction extends GenericAction implements ConnectionListener, SecureObject
  {
    public CreateTopTourAction()
      {
        super("Håndter topptur...", "Håndter topptur");
        Connection.getInstance().addConnectionListener(this);
      }

    public void actionPerformed(ActionEvent e)
      {
        // A fresh dialog is built on every invocation, so no state carries over between uses.
        new CreateTopTourDialog().display();
      }

    public int getAuthorizationLevel()
      {
        return 1;
      }

    public void connect() throws Exception
      {
        setEnabled(Connection.isAuthorized(this));        
      }

    public void disconnect()
      {
        
      }

    public String getDescription()
      {
        return null;
      }
  }
