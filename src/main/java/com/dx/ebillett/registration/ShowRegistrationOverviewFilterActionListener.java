/*
 * Re-runs the overview table's filtering whenever its control fires, so the filters read the
 * current checkbox state. It reaches the table through the overview's package-visible field.
 */
package com.dx.ebillett.registration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowRegistrationOverviewFilterActionListener implements ActionListener {
    final ShowRegistrationOverview overview;

    ShowRegistrationOverviewFilterActionListener(ShowRegistrationOverview overview) {
        this.overview = overview;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        overview.table.updateFiltering();
    }
}
