/*
 * Menu action labelled Avslutt that asks the main frame to try closing the application.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

/**
 * Exit
 *
 */
public class ExitAction extends GenericAction {

    public ExitAction(){
        super("Avslutt", "Avslutt applikasjonen");
    }

    public void actionPerformed(ActionEvent e) {
         MainFrame.getMainFrame().tryToClose();
    }

}
