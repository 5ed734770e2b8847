/*
 * Holds one accreditation count row, which has its row ID, order, person and group IDs and a
 * count. Equality and hashing use only the row ID, while isChanged and update compare and copy
 * only the count. So a reloaded row with the same ID but a new count is seen as changed, and the
 * held object takes the new count in place.
 */
package com.dx.efestival.accreditation;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AccreditationCount extends DataObject {
    private long id;
    private long projectID;
    private long personID;
    private long categoryID;
    private int antall;

    protected void loadData(ResultSet result) throws SQLException {
        this.id = result.getLong("id");
        // projectID is filled from the ordre_id column.
        this.projectID = result.getLong("ordre_id");
        this.personID = result.getLong("person_id");
        this.categoryID = result.getLong("akkreditering_gruppe_id");
        this.antall = result.getInt( "antall" );
    }

    public boolean isChanged(DataObject object) {
        return ((AccreditationCount)object).antall != antall;
    }

    public void update(DataObject object) {
        this.antall = ((AccreditationCount)object).antall;
    }

    public long getProjectID() {
        return projectID;
    }

    public long getPersonID() {
        return personID;
    }

    public long getCategoryID() {
        return categoryID;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccreditationCount that = (AccreditationCount) o;

        if (id != that.id) return false;

        return true;
    }

    /**
     * Folds the 64-bit ID into an int by XORing its high and low halves, which matches equals on
     * the ID alone.
     */
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
