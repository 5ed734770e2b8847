/*
 * Holds one read-only row of ticket totals per show: getSql builds the grouped query and loadData
 * reads its three aliased columns. Only ticket rows with a null status and a positive antall are
 * counted, and the change-tracking methods report nothing to merge.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AggregatedTicket extends DataObject {
    private String tittel;
    private int antall;
    private double pris;

    protected void loadData(ResultSet result) throws SQLException {
        tittel = result.getString("tittel");
        antall = result.getInt("antall");
        pris = result.getDouble("pris");
    }

    public String getTittel() {
        return tittel;
    }

    public double getPris() {
        return pris;
    }

    public int getAntall() {
        return antall;
    }

    public boolean isChanged(DataObject object) {
        return false;
    }

    public void update(DataObject object) {
    }

    public boolean equals(Object obj) {
        return false;
    }

    /**
     * wherePart is spliced in as raw text after the fixed conditions and right before group by, so
     * it must start with "and"; null adds nothing.
     */
    public static String getSql(String wherePart) {
        return String.format("select ixshow.tittel, count(*) as antall, sum(price) as pris from ixshow, ixshow_tickets where ixshow.frs_id = ixshow_tickets.show_id and ixshow_tickets.status is null and ixshow_tickets.antall > 0 %s group by ixshow.frs_id",
                wherePart == null ? "" : wherePart);
    }
}
