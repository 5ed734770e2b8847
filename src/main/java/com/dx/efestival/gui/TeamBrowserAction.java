/*
 * Menu action that opens the team browser in a 600 by 400 internal frame.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.DXInternalFrame;

import java.awt.event.ActionEvent;

public class TeamBrowserAction extends GenericAction {

    public TeamBrowserAction() {
        super("Team", "H\u00e5ndter team");
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // A new frame and browser are built on each invocation.
        new DXInternalFrame("Team", new TeamBrowser()).display(600, 400);
    }

}
