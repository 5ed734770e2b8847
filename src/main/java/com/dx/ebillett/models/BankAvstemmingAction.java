/*
 * Action that runs a reconciliation on a new thread, since both modal dialogs block their caller,
 * and shows the result dialog only when a receipt came back.
 */
package com.dx.ebillett.models;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class BankAvstemmingAction extends GenericAction {
    public BankAvstemmingAction() {
        super("Avstem bankterminal", "Avstem bankterminal");
    }

    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable(){
            public void run() {
                String result = new BankAvstemming().display();
                if (result != null) {
                    new BankAvstemmingResult(result).display();
                }
            }
        }) .start();
    }
}
