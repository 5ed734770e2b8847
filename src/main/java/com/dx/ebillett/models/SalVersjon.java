/*
 * Maps a row of salversjon, a described seating version of one hall, plus a seat count read from a
 * column labelled seats when the query supplies one. create inserts a version either with a
 * default description for a given hall or with the fields already set; the second path is how
 * versions produced by the copy methods get stored. save writes only the description and delete
 * removes the row by id. Equality and hashing use the id.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class SalVersjon extends DataObject {

    private long id;

    private String description;

    private long salId;

    private int numberOfSeats;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        description = result.getString("description");
        salId = result.getLong("sal_id");
        // "select salversjon.*, <count> as seats" also returns the table's own seats column; the
        // counted value is the last column of that name.
        ResultSetMetaData meta = result.getMetaData();
        // If no column is labelled seats, numberOfSeats keeps its previous value, which is 0 for a
        // fresh object.
        for (int i = meta.getColumnCount(); i > 0; i--) {
            if ("seats".equalsIgnoreCase(meta.getColumnLabel(i))) {
                numberOfSeats = result.getInt(i);
                break;
            }
        }
    }

    /**
     * Includes the id, unlike update, which copies only the description and the hall.
     */
    public boolean isChanged(DataObject object) {
        SalVersjon that = (SalVersjon) object;
        return isChanged(new Object[] {this.id, this.description, this.salId},
                         new Object[] {that.id, that.description, that.salId});
    }

    public void update(DataObject object) {
        SalVersjon that = (SalVersjon) object;
        this.description = that.description;
        this.salId = that.salId;
    }

    public int getNumberOfSeats() {
        return numberOfSeats;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SalVersjon versjon = (SalVersjon) o;

        if (id != versjon.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void save() throws DatabaseException {
        Database.execute("update salversjon set description = ? where id = ?",
                   new Object[] {this.description, this.id});
    }

    @Override
    public void delete() throws DatabaseException {
        Database.execute("delete from salversjon where id = ?", new Object[] {id});
    }

    /**
     * With no description set, the description becomes "Alle" and the hall id is taken from
     * args[0]. Otherwise the arguments are ignored and salId is used.
     */
    public void create(Object... args) throws DatabaseException {
        if (description == null) {
            description = "Alle";
            id = Database.execute("insert into salversjon (description, sal_id) values (?, ?)",
                    new Object[] {description, args[0]});
        } else
            id = Database.execute("insert into salversjon (description, sal_id) values (?, ?)",
                    new Object[] {description, salId});
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public long getSalId() {
        return salId;
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * Returns an unsaved version with id 0 on the same hall as this one; call create to insert it.
     */
    public SalVersjon copy(String description) {
        SalVersjon copy = new SalVersjon();
        copy.description = description;
        copy.salId = salId;
        return copy;
    }

    /**
     * Works like copy(String) and keeps this description, but assigns the copy to the given hall.
     */
    public SalVersjon copy(Sal sal) {
        SalVersjon copy = copy(description);
        copy.salId = sal.getId();
        return copy;
    }
}
