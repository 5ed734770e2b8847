/*
 * Toggle for automatic seat numbering, with all of its state stored in the shared
 * SeatCreationValues.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class AutoNumberAction extends GenericAction {

    public AutoNumberAction() {
        super("Auto nummerer", "Autonummerer seter", loadImageIcon("dx", "autonumber.png"));

        setSelected(false);
    }

    public void actionPerformed(ActionEvent e) {
        flipSelected();
        // Turning it on asks for the start number and numbering scheme through
        // SelectNumberingDialog. Turning it off clears only the flag and leaves the earlier start
        // and numbering stored.
        if (isSelected()) {
            SeatCreationValues.getInstance().setAutoNumber(true);

            SelectNumberingDialog selectNumberingDialog = new SelectNumberingDialog();
            SeatCreationValues.getInstance().setAutoNumberStart(selectNumberingDialog.getStart());
            SeatCreationValues.getInstance().setAutoNumbering(selectNumberingDialog.getNumbering());
        }
        else {
            SeatCreationValues.getInstance().setAutoNumber(false);
        }
    }

}
