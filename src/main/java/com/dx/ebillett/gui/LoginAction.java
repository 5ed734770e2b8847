/*
 * Action bound to ENTER that logs in on a background thread, using the username and password
 * fields passed in through the setters. As a connection listener it disables itself on connect and
 * enables itself again on disconnect.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionException;
import com.dx.ebillett.connection.ConnectionListener;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class LoginAction extends GenericAction implements ConnectionListener {

    private JTextField txtUsername;
    private JPasswordField txtPassword;

    public LoginAction() {
        super("Koble til", "Koble til ebillett", null, "ENTER");
        Connection.getInstance().addConnectionListener(this);
    }

    public static void main(String[] args) {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        System.out.println(keyStroke.toString());
    }

    public void setTxtUsername(JTextField txtUsername) {
        this.txtUsername = txtUsername;
    }

    public void setTxtPassword(JPasswordField txtPassword) {
        this.txtPassword = txtPassword;
    }

    public void actionPerformed(ActionEvent e) {
        // Skips the call while a login is in progress or done, so repeated ENTER presses start no
        // second login thread.
        if (!Connection.getInstance().isConnecting() && !Connection.getInstance().isConnected()) {
            // Runs the login off the event thread so the GUI stays responsive during the network
            // call; txtUsername and txtPassword must be set by then, because both are dereferenced
            // here.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Connection.getInstance().login(txtUsername.getText(), new String(txtPassword.getPassword()));
                    } catch (ConnectionException e) {
                        // The invalid-credentials message gets a plain error dialog, and any other
                        // failure goes to MainFrame.showError with the exception.
                        if (e.getMessage().contains("Ugyldig bruker eller passord")) {
                            JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), e.getMessage(), "Feil i innlogging", JOptionPane.ERROR_MESSAGE);
                        } else {
                            MainFrame.showError(e.getMessage(), "Feil i innlogging", e);
                        }
                        // The password is cleared after any failed login so the user must type it
                        // again.
                        txtPassword.setText("");
                        txtPassword.select(0, 0);
                    }
                }
            }).start();
        }
    }

    public void connect() throws Exception {
        setEnabled(false);
    }

    public void disconnect() {
        setEnabled(true);
    }

    public String getDescription() {
        return null;
    }
}
