/*
 * Data object for a performance row: loadData fills the id, partner id and title from a result
 * set. isChanged and update let a held copy be compared with, and refreshed from, a newer load of
 * the same row. equals and hashCode use frsID alone.
 */
package com.dx.ebillett.test;

import com.dx.common.Util;
import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Forestilling extends DataObject {
    private String name;
    private java.util.Date date;
    private long frsID;
    private long partnerID;

    public void loadData(ResultSet result) throws SQLException {
        frsID = result.getLong("FRS_ID");
        partnerID = result.getLong("P_ID");
        name = result.getString("tittel");
    }

    public String getName() {
        return name;
    }

    public long getFrsID() {
        return frsID;
    }

    public long getPartnerID() {
        return partnerID;
    }

    public boolean isChanged(DataObject object) {
        Util.verifyType(Forestilling.class, object);
        Forestilling other = (Forestilling) object;
        // Only the title counts as a change. name must be non-null here, which requires that
        // tittel was not null.
        return !name.equals(other.name);
    }

    public void update(DataObject object) {
        Util.verifyType(Forestilling.class, object);
        Forestilling other = (Forestilling) object;
        this.name = other.name;
        // loadData never sets date, so this copies whatever value the other object holds.
        this.date = other.date;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Forestilling that = (Forestilling) o;
        if (frsID != that.frsID) return false;
        return true;
    }

    public int hashCode() {
        // Folds the upper 32 bits of the long into the lower ones, which matches equals comparing
        // only frsID.
        return (int) (frsID ^ (frsID >>> 32));
    }

    public String toString() {
        return name;
    }
}
