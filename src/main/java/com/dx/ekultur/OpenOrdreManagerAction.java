/*
 * Opens a new 800×600 OrdreManager window each time the action runs.
 */
package com.dx.ekultur;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class OpenOrdreManagerAction extends GenericAction {

    public OpenOrdreManagerAction() {

        super("Ordremanager", "Åpne ordremanager", ImageLoader.loadImageIcon("icons", "book_open.png"));
    }

    public void actionPerformed(ActionEvent e) {

        new OrdreManager().display(800, 600, true);
    }
}
