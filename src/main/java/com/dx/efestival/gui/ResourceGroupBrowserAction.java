package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

/**
 * Viser et vindu for å redigere ressursgrupper
 */
public class ResourceGroupBrowserAction extends GenericAction {

    /**
     * Konstruktør som setter opp parametre.
     */
    public ResourceGroupBrowserAction() {
        super("Ressursgrupper", "Håndtere ressursgrupper");
    }

    /**
     * Kalles av GUI f.eks. når brukeren trykker på en button og viser i en
     * egen tråd ressursgruppe-vinduet.
     *
     * @param evt  event som kaller opp metoden
     */
    public void actionPerformed(ActionEvent evt) {
        // The browser window is built off the event thread. Failures are shown through
        // MainFrame.showError; otherwise they would only reach the thread's default handler.
        new Thread(new Runnable() {
            public void run() {
                try {
                    new DXInternalFrame("Ressursgrupper", new ResourceGroupBrowser()).display(600, 400);
                } catch(Exception e) {
                    MainFrame.showError(e);
                }
            }
        }).start();
    }
}
