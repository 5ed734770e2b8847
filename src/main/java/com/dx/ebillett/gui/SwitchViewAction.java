/*
 * Switches between seat tickets and unnumbered tickets by flipping the boolean setting
 * plassbilletter and restarting the client. The label names the mode the action switches to and is
 * read once at construction.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.ebillett.client.ClientRestart;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class SwitchViewAction extends GenericAction
{
    public SwitchViewAction()
    {
        super("", "");


        if (Settings.getInstance().getValueAsBoolean("plassbilletter", false))
        {
            setName("Unummererte");
            setHelpText("Kjør med unummererte billetter");
        }
        else
        {
            setName("Plassbilletter");
            setHelpText("Kjør med plassbilletter");
        }


    }

    public void actionPerformed(ActionEvent e)
    {
        // The new mode takes effect only through the restart that follows the notice.
        Settings.getInstance().setValue("plassbilletter", !Settings.getInstance().getValueAsBoolean("plassbilletter", false));

        JOptionPane.showMessageDialog(MainFrame.getMainFrame(), "Programmet må startes på nytt", "Start på nytt", JOptionPane.INFORMATION_MESSAGE);

        ClientRestart.restart();
    }
}
