/*
 * Toggle that records in the shared SeatCreationValues whether new seats automatically get a
 * group; it starts unselected and each invocation flips it.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class AutoGroupAction extends GenericAction {

    public AutoGroupAction() {
        super("Auto gruppe", "Automatisk opprett gruppe", loadImageIcon("dx", "autogroup.png"));

        setSelected(false);
    }

    public void actionPerformed(ActionEvent e) {
        flipSelected();
        SeatCreationValues.getInstance().setAutoCreateGroup(isSelected());
    }
}
