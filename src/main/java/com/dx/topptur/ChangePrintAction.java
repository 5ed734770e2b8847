/*
 * Toggle action that flips a boolean stored under the "skriv-klippekort" setting, saves it, and
 * passes the new state to each registered ChangePrintListener in registration order. It registers
 * itself with the Connection singleton when constructed, so that every connect() call can set its
 * enabled state from Connection.isAuthorized against authorization level 2.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

public class ChangePrintAction extends GenericAction implements SecureObject, ConnectionListener
  {
	  private ArrayList<ChangePrintListener> listeners = new ArrayList<ChangePrintListener>();
    
    public ChangePrintAction()
      {
        super("Skriv klippekort", "Skriv ut klippekort ved salg");
        // The initial selected state comes from the saved setting, and is false when the key has
        // never been stored.
        setSelected(Settings.getInstance().getValueAsBoolean("skriv-klippekort", false));
        Connection.getInstance().addConnectionListener(this);
      }
    
    public void actionPerformed(ActionEvent e)
      {
        setSelected(!isSelected());
        // The setting is saved before listeners run, so a listener that reads Settings sees the
        // same value it is passed.
        Settings.getInstance().setValue("skriv-klippekort", isSelected());
        for(int i=0;i<listeners.size();i++)
          {
            ChangePrintListener listener = listeners.get(i);
            listener.printingChanged(isSelected());
          }
      }

    public int getAuthorizationLevel()
      {
        return 2;
      }

    public void connect() throws Exception
      {
        // Enabled state is recomputed on each connect; disconnect leaves it as it was.
        setEnabled(Connection.isAuthorized(this));
      }

    public void disconnect()
      {
      }

    public String getDescription()
      {
        return null;
      }
    
    public void addChangePrintListener(ChangePrintListener listener)
      {
        listeners.add(listener);
      }
  }
