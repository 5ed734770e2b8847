/*
 * Forwards the print button's click to the overview's printCards, which therefore runs on the
 * Swing thread that delivers the action.
 */
package com.dx.ebillett.registration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowRegistrationOverviewPrintActionListener implements ActionListener {
    final ShowRegistrationOverview overview;

    ShowRegistrationOverviewPrintActionListener(ShowRegistrationOverview overview) {
        this.overview = overview;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        overview.printCards();
    }
}
