/*
 * Shared red, bold 18 pt label for warnings that listens to the connection: it blanks its text on
 * disconnect, while connect leaves the text unchanged.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

public class WarningLabel extends JLabel implements ConnectionListener {
    private static WarningLabel instance;

    private WarningLabel() {
        super();
        setFont(getFont().deriveFont(Font.BOLD, 18f));
        setForeground(Color.red);
        Connection.getInstance().addConnectionListener(this);
    }

    /**
     * Created on the first call; later calls return the same label, so it registers as a
     * connection listener only once.
     */
    public static WarningLabel getInstance() {
        if (instance == null)
            instance = new WarningLabel();
        return instance;
    }

    public void connect() throws Exception {
    }

    public void disconnect() {
        setText("");
    }

    public String getDescription() {
        return null;
    }
}
