/*
 * Database record of one card print for a ticket. loadData maps a row's id, user, username, print
 * time and ticket id. create records a new print for a given TicketPerson, stamped with the
 * current user and the database clock. Identity rests on the row id alone.
 */
package com.dx.ebillett.registration;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class TicketCardPrint extends DataObject {
    private long id;
    private long userID;
    private long ticketID;
    private String userName;
    private Date when;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        userID = result.getLong("user_id");
        userName = result.getString("username");
        when = result.getTimestamp("skrevet_ut");
        ticketID = result.getLong("ticket_id");
    }

    @Override
    public void update(DataObject object) {

    }

    @Override
    public boolean isChanged(DataObject object) {
        return false;
    }

    @Override
    public void create(Object... args) throws DatabaseException {
        // The first argument must be a TicketPerson; anything else, or no argument at all, throws
        // before any SQL runs.
        if (args.length == 0 || !(args[0] instanceof TicketPerson)) {
            throw new IllegalArgumentException("No arguments or argument is not Ticket");
        }
        TicketPerson ticket = (TicketPerson) args[0];
        // The print time comes from now() on the database server, not the client clock, and this
        // call leaves this object's own fields untouched.
        Database.execute("insert into ticket_card_print (ticket_id, user_id, skrevet_ut) values (?, ?, now())", ticket.getTID(), Connection.getInstance().getAccessToken().getUserID());
    }

    public String getUserName() {
        return userName;
    }

    public Date getWhen() {
        return when;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TicketCardPrint that = (TicketCardPrint) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves; for id 5 the high
        // half is zero, so the hash is 5.
        return (int) (id ^ (id >>> 32));
    }
}
