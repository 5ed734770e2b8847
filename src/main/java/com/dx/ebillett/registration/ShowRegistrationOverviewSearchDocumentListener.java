/*
 * Re-filters the overview table on every edit of the watched document, so the search-text filter's
 * results follow each keystroke.
 */
package com.dx.ebillett.registration;

import com.dx.gui.DocumentChangeAdapter;

import javax.swing.event.DocumentEvent;

class ShowRegistrationOverviewSearchDocumentListener extends DocumentChangeAdapter {
    final ShowRegistrationOverview overview;

    ShowRegistrationOverviewSearchDocumentListener(ShowRegistrationOverview overview) {
        this.overview = overview;
    }

    @Override
    public void documentChanged(DocumentEvent e) {
        overview.table.updateFiltering();
    }
}
