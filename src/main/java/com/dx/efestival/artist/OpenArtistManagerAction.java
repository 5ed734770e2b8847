/*
 * Action that opens the artist manager window at 1024 by 768. It starts disabled and registers as
 * a connection listener. On connect it is enabled only when the access token is authorized for
 * code 32 or code 2, and on disconnect it is disabled again.
 */
package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.awt.event.ActionEvent;

public class OpenArtistManagerAction
  extends GenericAction
  implements ConnectionListener
{
  public OpenArtistManagerAction()
  {
    super("Artistmanager", "Artistmanager", ImageLoader.loadImageIcon("icons", "16x16/1/31.png"));
    
    setEnabled(false);
    
    Connection.getInstance().addConnectionListener(this);
  }
  
  public void actionPerformed(ActionEvent e)
  {
    ArtistManager manager = new ArtistManager();
    manager.display(1024, 768, true);
  }
  
  public void connect()
    throws Exception
  {
    AccessToken token = Connection.getInstance().getAccessToken();
    setEnabled((token.isAuthorized(32L)) || (token.isAuthorized(2L)));
  }
  
  public void disconnect()
  {
    setEnabled(false);
  }
  
  public String getDescription()
  {
    return null;
  }
}
