/*
 * Maps a row of the priselement table to an object holding a name and three optional prices: per
 * hour, per day and fixed. loadData fills the fields from a query result, create inserts them and
 * stores the returned id, save rewrites them by id, and delete removes the row. isChanged and
 * update compare and copy only the name and prices, so the id stays fixed across an update.
 * Identity for equals and hashCode is the id alone.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

public class PriceElement extends DataObject {

    public enum PriceType {
        dag, time, fast
    }

    protected Long id;

    private String name;
    private Float  hourPrice;
    private Float  dayPrice;
    private Float  fixedPrice;

    public PriceElement() { }

    /**
     * Copies the id as well, so the copy equals the original and save on the copy rewrites the
     * same row.
     */
    public PriceElement(PriceElement priceElement) {
        this.id = priceElement.id;
        this.name = priceElement.name;
        this.hourPrice = priceElement.hourPrice;
        this.dayPrice = priceElement.dayPrice;
        this.fixedPrice = priceElement.fixedPrice;
    }

    /**
     * Prices are read through getObject, so a SQL NULL stays a null Float rather than becoming 0.
     */
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        name= result.getString("navn");
        hourPrice = (Float)result.getObject("timepris");
        dayPrice = (Float)result.getObject("dagpris");
        fixedPrice = (Float)result.getObject("fastpris");
    }

    public boolean isChanged(DataObject object) {
        PriceElement that = (PriceElement) object;
        return isChanged(new Object[] {this.name, this.hourPrice, this.dayPrice, this.fixedPrice},
                         new Object[] {that.name, that.hourPrice, that.dayPrice, that.fixedPrice});
    }

    public void update(DataObject object) {
        PriceElement that = (PriceElement) object;
        this.name = that.name;
        this.hourPrice = that.hourPrice;
        this.dayPrice = that.dayPrice;
        this.fixedPrice = that.fixedPrice;
    }

    public void delete() throws DatabaseException {
        Database.execute("delete from priselement where id = ?", new Object[] {id});
    }

    public void save() throws DatabaseException {
        Database.execute("update priselement set navn = ?, timepris = ?, dagpris = ?, fastpris = ? where id = ?",
                new Object[] {this.name, hourPrice, dayPrice, fixedPrice, id});
    }

    /**
     * An element counts as created once loadData or create has set the id; exists applies the same
     * test.
     */
    public boolean isCreated() {
        return id != null;
    }

    /**
     * The arguments are ignored: the row is built from the current fields, and whatever
     * Database.execute returns becomes the id.
     */
    public void create(Object... args) throws DatabaseException {
        id = Database.execute("insert into priselement (navn, timepris, dagpris, fastpris) values (?,?,?,?)",
                new Object[] {this.name, hourPrice, dayPrice, fixedPrice});
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getHourPrice() {
        return hourPrice;
    }

    public void setHourPrice(Float hourPrice) {
        this.hourPrice = hourPrice;
    }

    public Float getDayPrice() {
        return dayPrice;
    }

    public void setDayPrice(Float dayPrice) {
        this.dayPrice = dayPrice;
    }

    public Float getFixedPrice() {
        return fixedPrice;
    }

    public void setFixedPrice(Float fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public boolean exists() {
        return id != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PriceElement)) return false;

        PriceElement that = (PriceElement) o;

        // Two elements that both still have a null id compare equal here.
        if (!Objects.equals(id, that.id)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
