/*
 * Opens the tenant list window each time the action is triggered.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.backend.LeietakerList;

import java.awt.event.ActionEvent;

public class LeietakerAction extends GenericAction {

    public LeietakerAction() {
        super("Leietakere", "Vis leietakere");
    }

    public void actionPerformed(ActionEvent e) {
        // A new LeietakerList is built on every trigger.
        new LeietakerList();
    }
}
