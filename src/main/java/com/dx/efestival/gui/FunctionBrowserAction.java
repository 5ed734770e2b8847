/*
 * Toolbar or menu action that opens the function browser in a 600 by 400 internal frame. The
 * browser is built on a new thread because its constructor can throw DatabaseException, and such
 * failures are reported through MainFrame.showError.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class FunctionBrowserAction extends GenericAction {

    public FunctionBrowserAction() {
        super("Funksjoner", "Håndtere funksjoner");
    }

    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    new DXInternalFrame("Funksjoner", new FunctionBrowser()).display(600, 400);
                } catch (DatabaseException ex) {
                    MainFrame.showError(ex);
                }
            }
        }).start();
    }
}
