/*
 * Maps a row of reservasjon, holding a reservation number, a pickup deadline, a customer id and
 * the time of reservation. create inserts the row for the current connection's partner, save later
 * rewrites only the deadline, and equality and hashing use the id.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Reservation extends DataObject {
    private long id;

    private int reservationNumber;

    private Date expiration;

    private Date reserved;

    private long kundeID;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        reservationNumber = result.getInt("res_nr");
        expiration = result.getTimestamp("hentefrist");
        kundeID = result.getLong("kunde_id");
        reserved = result.getTimestamp("dato_tid");
    }

    public Date getReserved() {
        return reserved;
    }

    public long getId() {
        return id;
    }

    public int getReservationNumber() {
        return reservationNumber;
    }

    public Date getExpiration() {
        return expiration;
    }

    public long getKundeID() {
        return kundeID;
    }

    /**
     * Expects at least four positional arguments: args[0] is stored as res_nr_release, args[1] is
     * the expiration Date, args[2] is the customer id as a Long, and args[3] is the reservation
     * number as an Integer. The database sets dato_tid through now(), so reserved stays null on
     * this object until it is loaded again.
     */
    public void create(Object... args) throws DatabaseException {
        reservationNumber = (Integer)args[3];
        expiration = (java.util.Date)args[1];
        kundeID = (Long) args[2];
        id = Database.execute("insert into reservasjon " +
                              "(res_nr, p_id, res_nr_release, hentefrist, kunde_id, dato_tid) " +
                              "values (?,?,?,?,?, now())",
               new Object[] {reservationNumber, Connection.getInstance().getPartner().getPartnerID(),
                       args[0], expiration, kundeID});
    }

    /**
     * Only the expiration can change after creation; calling setExpiration and then save persists
     * it.
     */
    @Override
    public void save() throws DatabaseException {
        Database.execute("update reservasjon set hentefrist = ? where id = ?", new Object[] {expiration, id});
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

        Reservation that = (Reservation) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }
}
