/*
 * Read-only view of one payment log row. loadData copies request and response types, start and end
 * times, code, message, ccvn and amount, and the getters expose them. Nothing here writes back:
 * isChanged always reports no change and update does nothing.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class PaynetLogEntry extends DataObject {
    private String type;
    private String response;
    private Date start;
    private Date end;
    private int code;
    private String message;
    private String ccvn;
    private float amount;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        this.type = result.getString("type");
        this.response = result.getString("type_r");
        this.start = result.getTimestamp("start");
        // The end time is read from the slutt column.
        this.end = result.getTimestamp("slutt");
        this.code = result.getInt("kode");
        this.message = result.getString("melding");
        this.ccvn = result.getString("ccvn");
        amount = result.getFloat("amount");
    }

    public String getType() {
        return type;
    }

    public String getResponse() {
        return response;
    }

    public Date getStart() {
        return start;
    }

    public float getAmount() {
        return amount;
    }

    public Date getEnd() {
        return end;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getCcvn() {
        return ccvn;
    }

    @Override
    public boolean isChanged(DataObject object) {
        return false;
    }

    @Override
    public void update(DataObject object) {
    }

    @Override
    public boolean equals(Object obj) {
        // Compares by identity only, so two entries loaded from the same row never compare equal.
        return this == obj;
    }
}
