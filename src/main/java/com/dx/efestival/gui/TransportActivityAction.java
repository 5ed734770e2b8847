/*
 * Menu action with a lorry icon that opens the transport planner.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class TransportActivityAction extends GenericAction {

    public TransportActivityAction() {
        super("Transportplanlegger", "Vis transportplanlegger", ImageLoader.loadImageIcon("icons", "lorry.png"));
    }

    public void actionPerformed(ActionEvent e) {
        // Each call opens a new TransportManager at 1024 by 768.
        new TransportManager().display(1024 , 768, true);
    }
}
