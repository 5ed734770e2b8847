/*
 * Row filter for the overview's search box. An empty box matches every row. Otherwise a row passes
 * when its name or email contains the text ignoring case, or when its mobile number contains the
 * text as typed.
 */
package com.dx.ebillett.registration;

import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.TableSearchFilter;

class ShowRegistrationOverviewSearchTextFilter implements TableSearchFilter {
    final ShowRegistrationOverview overview;

    ShowRegistrationOverviewSearchTextFilter(ShowRegistrationOverview overview) {
        this.overview = overview;
    }

    @Override
    public boolean matches(int row, SearchAndSortTableModel model) {
        String searchText = overview.txtSearch.getText().toLowerCase();
        if (searchText.length() > 0) {
            // The row is read from overview.model by index, and the model argument is not used.
            TicketPerson person = overview.model.get(row);
            if (person.getName().toLowerCase().contains(searchText)) {
                return true;
            }
            if (person.getEmail().toLowerCase().contains(searchText)) {
                return true;
            }
            if (person.getMobilePhone().contains(searchText)) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }
}
