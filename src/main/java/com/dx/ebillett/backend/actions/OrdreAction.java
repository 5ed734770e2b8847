/*
 * Action that builds a new OrdreList each time it fires; it has no icon, fields or enable logic of
 * its own.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.backend.OrdreList;

import java.awt.event.ActionEvent;

public class OrdreAction extends GenericAction {

    public OrdreAction() {
        super("Ordrer", "Vis ordrer");
    }

    public void actionPerformed(ActionEvent e) {
        new OrdreList();
    }

}
