/*
 * Action that opens a new text dialog for the given graphics panel each time it fires.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class AddTextAction extends GenericAction {
    private GraphicsPanel grahpicsPanel;

    public AddTextAction(GraphicsPanel grahpicsPanel) {
        super("Tekst", "Legg til tekst");
        this.grahpicsPanel = grahpicsPanel;
    }

    public void actionPerformed(ActionEvent e) {
        new TextGraphicsDialog(grahpicsPanel).display();
    }
}
