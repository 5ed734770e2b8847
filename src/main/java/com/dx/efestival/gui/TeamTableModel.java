/*
 * Table model for the current partner's teams, showing team name and team leader. Rows are loaded
 * on a background thread started by the constructor, so the model is empty until loading ends.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Team;
import com.dx.gui.ColumnModelCreator;

public class TeamTableModel extends StandardDataobjectTableModel<Team> implements ColumnModelCreator {

    public TeamTableModel() {
        // Loading runs off the calling thread; database errors are shown through GuiUtil rather
        // than thrown from the constructor.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The left join keeps teams that have no leader, and it adds the leader's
                    // first and last name to each row.
                    loadData(Team.class, "select team.*, person.fornavn, person.etternavn from team left join person on team.teamleder_id = person.id where team.partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Team team = data.get(rowIndex);
        switch (columnIndex) {
            case 0: return team.getName();
            // Any column other than 0, not only column 1, returns the team leader.
            default: return team.getTeamLeader();
        }
    }

    @Override
    public int getPrefferedWith(int column) {
        return 200;
    }


    public String getHeaderValue(int column) {
        switch (column) {
            case 0:
                return "Navn";
            case 1:
                return "Teamleder";
            default:
                return null;
        }
    }
}
