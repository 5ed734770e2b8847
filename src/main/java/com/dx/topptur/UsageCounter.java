/*
 * Holds a sold count (solgt) and a used count (brukt) loaded from one result row; update copies
 * both counts from another UsageCounter.
 */
package com.dx.topptur;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UsageCounter extends DataObject {
    private int totalt;
    private int used;

    protected void loadData(ResultSet result) throws SQLException {
        totalt = result.getInt("solgt");
        used = result.getInt("brukt");
    }
    
    public boolean isChanged(DataObject object) {
        return true;
    }

    public void update(DataObject object) {
        UsageCounter that = (UsageCounter) object;
        this.totalt = that.totalt;
        this.used = that.used;
    }

    public int getTotalt() {
        return totalt;
    }

    public int getUsed() {
        return used;
    }

    public boolean equals(Object obj) {
        return true;
    }

    /**
     * Only the in-memory count changes; nothing here writes it back to the database.
     */
    public void increment() {
        used++;
    }
}
