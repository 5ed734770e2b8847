/*
 * Menu toggle for door sale, where tickets are sold without printing. The selected state is
 * mirrored into the setting dorsalg, and the check or empty icon is chosen from that setting.
 * Construction and every connect reset it to off. On connect, the action is enabled only if the
 * connection authorizes the level 3 given by getAuthorizationLevel.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.Settings;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ToglePrintAction extends GenericAction implements ConnectionListener, SecureObject
{
    private ImageIcon unselected = ImageLoader.loadImageIcon("dx", "empty_11.png");
    private ImageIcon selected = ImageLoader.loadImageIcon("dx", "check.png");

    public ToglePrintAction()
    {
        super("Dørsalg", "Selg billetter uten å skrive ut");
        setSelected(false);
        Settings.getInstance().setValue("dorsalg", false);
        updateIcon();

        Connection.getInstance().addConnectionListener(this);
    }

    private void updateIcon()
    {
        setSmallIcon(Settings.getInstance().getValueAsBoolean("dorsalg", false) ? selected : unselected);
    }

    public void actionPerformed(ActionEvent e)
    {
        flipSelected();
        // The setting must be written before updateIcon, which reads the setting rather than the
        // selection.
        Settings.getInstance().setValue("dorsalg", isSelected());
        updateIcon();
    }


    public void connect() throws Exception
    {
        setSelected(false);
        Settings.getInstance().setValue("dorsalg", false);
        updateIcon();
        setEnabled(Connection.isAuthorized(this));
    }

    public void disconnect()
    {
    }

    public int getAuthorizationLevel()
    {
        return 3;
    }

    public String getDescription()
    {
        return "Dørsalg";
    }
}
