/*
 * Adds the partner name to the fields that TopMovie reads from a result row.
 */
package com.dx.ebillett.ebmonitor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One row of the culture top list: a top movie row that also carries the partner's name (navn).
 */
public class TopCulture extends TopMovie {
    private String partner;

    protected void loadData(ResultSet result) throws SQLException {
        // The inherited fields are read first; the query must also select a navn column.
        super.loadData(result);
        partner = result.getString("navn");
    }

    public String getPartner() {
        return partner;
    }
}
