/*
 * Holds one row of a top-list query: a title from column tittel and a count from column antall.
 * Instances compare equal only to themselves, report no change against any other object, and
 * ignore update.
 */
package com.dx.ebillett.ebmonitor;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TopMovie extends DataObject {
    private String title;
    private int number;

    protected void loadData(ResultSet result) throws SQLException {
        title = result.getString("tittel");
        number = result.getInt("antall");
    }

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }

    public boolean isChanged(DataObject object) {
        return false;
    }

    public void update(DataObject object) {
    }

    public boolean equals(Object obj) {
        return obj == this;
    }

}
