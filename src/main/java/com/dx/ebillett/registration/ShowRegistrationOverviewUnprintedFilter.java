/*
 * Row filter that keeps only rows whose card is not yet printed while the overview's checkbox is
 * ticked. When the box is unticked, every row passes.
 */
package com.dx.ebillett.registration;

import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.TableSearchFilter;

class ShowRegistrationOverviewUnprintedFilter implements TableSearchFilter {
    final ShowRegistrationOverview overview;

    ShowRegistrationOverviewUnprintedFilter(ShowRegistrationOverview overview) {
        this.overview = overview;
    }

    @Override
    public boolean matches(int row, SearchAndSortTableModel model) {
        return !overview.chkFilter.isSelected() || !overview.model.get(row).isPrinted();
    }
}
