/*
 * Maps a row of reservasjon_detaljer: one seat in one price category for one show within a
 * reservation, with the times it was used or deleted and its dropped and cleared flags. create
 * inserts the row with both flags false, the setters stage changes in memory, and save writes the
 * used and deleted times, the flags and the category back by id. isChanged reports no change for
 * any argument and update copies nothing; equality and hashing use the id.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ReservationDetail extends DataObject {

    private long id;

    private long showID;

    private long categoryID;

    private long seatID;

    private long reservationID;

    private Date used;

    private Date deleted;

    private boolean dropped;

    private boolean isUsed = false;

    private boolean isDeleted = false;

    private boolean cleared = false;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        showID =result.getLong("show_id");
        categoryID = result.getLong("price_id");
        seatID = result.getLong("seat_id");
        used = result.getTimestamp("brukt");
        deleted = result.getTimestamp("deleted");
        dropped = result.getBoolean("dropped");
        reservationID = result.getLong("reservasjon_id");
        cleared = result.getBoolean("cleared");
        // These two flags are derived only here; setUsed and setDeleted do not change them.
        isUsed = used != null;
        isDeleted = deleted != null;
    }

    public boolean isChanged(DataObject object) {
        return false;
    }

    public boolean isCleared() {
        return cleared;
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }

    public long getReservationID() {
        return reservationID;
    }

    /**
     * Tests the used time at call time, so it reflects setUsed even before save.
     */
    public boolean isUsed() {
        return used != null;
    }

    public void setUsed(Date used) {
        this.used = used;
    }

    public void setDeleted(Date deleted) {
        this.deleted = deleted;
    }

    /**
     * args[0] (show id), args[1] (category id) and args[3] (reservation id) must be Long. args[2],
     * the seat id, may be any Number, so an Integer 12 is stored as 12L.
     */
    public void create(Object... args) throws DatabaseException {
        showID = (Long) args[0];
        categoryID = (Long) args[1];
        seatID = ((Number)args[2]).longValue();
        reservationID = (Long) args[3];
        id = Database.execute("insert into reservasjon_detaljer " +
                              "(show_id, price_id, seat_id, reservasjon_id, dropped, cleared) " +
                              "values (?,?,?, ?, false, false)",
                new Object[] {showID, categoryID, seatID, reservationID});
    }

    /**
     * Show, seat and reservation are fixed after create and are not written here.
     */
    @Override
    public void save() throws DatabaseException {
        Database.execute("update reservasjon_detaljer set brukt = ?, deleted = ?, dropped = ?, cleared = ?, price_id = ? where id = ?",
                new Object[] {used, deleted, dropped, cleared, categoryID,  id});
    }

    public Date getUsed() {
        return used;
    }

    public Date getDeleted() {
        return deleted;
    }

    public long getId() {
        return id;
    }

    public long getShowID() {
        return showID;
    }

    public long getCategoryID() {
        return categoryID;
    }

    public long getSeatID() {
        return seatID;
    }

    public void update(DataObject object) {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReservationDetail that = (ReservationDetail) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public void setDropped(boolean dropped) {
        this.dropped = dropped;
    }

    public void setCategoryID(long categoryID) {
        this.categoryID = categoryID;
    }
}
