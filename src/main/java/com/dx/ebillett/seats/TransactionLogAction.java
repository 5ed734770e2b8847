/*
 * Menu or toolbar action, bound to control T, that builds a new transaction log dialog each time
 * and shows it modally.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

/**
 * Description: Action that opens the transaction log dialog
 */
public class TransactionLogAction extends GenericAction {

    public TransactionLogAction() {
        super("Transaksjoner", "Vis salgstransaksjoner", null, "control T");
    }

    public void actionPerformed(ActionEvent e) {
        new TransactionLog().display();

    }
}
