/*
 * Calls the overview's cleanup when its component is hidden, so closing the view releases what the
 * overview holds.
 */
package com.dx.ebillett.registration;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShowRegistrationOverviewVisibilityAdapter extends ComponentAdapter {
    final ShowRegistrationOverview overview;

    ShowRegistrationOverviewVisibilityAdapter(ShowRegistrationOverview overview) {
        this.overview = overview;
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        overview.cleanup();
    }
}
