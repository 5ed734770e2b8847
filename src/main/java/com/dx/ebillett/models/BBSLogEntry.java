/*
 * Holds one read-only payment log row loaded from a result set, identified by its id alone for
 * equals and hashCode; isChanged always reports no change and update ignores its argument.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class BBSLogEntry extends DataObject {
    private long id;
    private String request;
    private String response;
    private Date dateTime;
    private Date start;
    private String message;
    private float amount;

    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        request = result.getString("request");
        // The response field is filled from the status column, and message at the next line from
        // the exception column, not from columns of their own names.
        response = result.getString("status");
        message = result.getString("exception");
        start = result.getTimestamp("start");
        dateTime = result.getTimestamp("dato_tid");
        amount = result.getFloat("amount");
    }

    public boolean isChanged(DataObject object) {
        return false;
    }

    public void update(DataObject object) {
    }

    public String getRequest() {
        return request;
    }

    public String getResponse() {
        return response;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public Date getStart() {
        return start;
    }

    public String getMessage() {
        return message;
    }

    public float getAmount() {
        return amount;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BBSLogEntry)) return false;

        BBSLogEntry that = (BBSLogEntry) o;

        if (id != that.id) return false;

        return true;
    }

    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its high and low halves: id 4294967297 (high
        // half 1, low half 1) hashes to 0, while ids below 2^31 hash to themselves.
        return (int) (id ^ (id >>> 32));
    }
}
