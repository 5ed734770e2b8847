package com.dx.ebillett.backend;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

/**
 * The OpenInfoMailAction opens the dialog that collects epost adresses
 * for distribution of info/nyhetsbrev.
 */
public class OpenInfoMailAction extends GenericAction {

    /**
     * Creates the action
     */
    public OpenInfoMailAction() {
        // Both texts are Norwegian and shown to the user.
        super("Epost-adresser", "Hent epostadresser for info/nyhetsbrev");
    }

    /**
     * This method opens the GetInfoMailAdresses page.
     *
     * @param e The actionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        (new GetInfoMailAdresses()).display();
    }
}
