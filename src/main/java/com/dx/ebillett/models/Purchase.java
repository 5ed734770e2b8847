/*
 * Maps a row of the purchase table to a partner id, an integer amount and a timestamp, with
 * identity given by the id alone. Rows are written only through create; isChanged reports no
 * change for any argument and update copies nothing.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Purchase extends DataObject {
    private long id;
    private long partnerId;
    private int amountInt;

    private Date dateTime;

    public long getId() {
        return id;
    }

    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        partnerId = result.getLong("partner_id");
        amountInt = result.getInt("amount_int");
        dateTime = result.getTimestamp("date_time");
    }

    public boolean isChanged(DataObject object) {
        return false;
    }

    public void update(DataObject object) {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Purchase purchase = (Purchase) o;

        if (id != purchase.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Needs exactly two arguments, a Long partner id then an Integer amount, e.g. create(7L, 250).
     * The database supplies date_time through NOW(), and the value returned by the insert becomes
     * the id.
     */
    public void create(Object... args) throws DatabaseException {
        if (args.length != 2) throw new DatabaseException("Invalid arguments (argc != 2)");
        partnerId = (Long) args[0];
        amountInt = (Integer) args[1];
        id = Database.execute("INSERT INTO purchase (partner_id, amount_int, date_time) VALUES (?, ?, NOW())",
                              new Object[] {partnerId, amountInt});
    }
}
