/*
 * Represents one vehicle assigned to a transport activity, with an optional driver. It is stored
 * as a transport_transportmiddel_sjafor row plus, when a driver is set, a matching
 * aktivitet_person row. Rows are loaded through SQL for a single activity or through SQL_LIST for
 * every activity of an order. New links are built from activity, vehicle and person objects and
 * written with create. A personID of 0 means no driver: isFullfilled tests for it, and create
 * skips the aktivitet_person row for it.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class TransportFulfillment extends DataObject {
    private String firstName;
    private String lastName;
    private long personID = 0;
    private long vehicleID;
    private long activityID;
    private long functionID;
    private String activity;
    private String vehicle;
    private String registration;
    private Date activityStart;
    private Date activityEnd;
    private boolean createActivityPersonOnSave = false;

    /**
     * The left join keeps vehicle links that have no person, and their name columns then come back
     * null. aktivitet and transportmiddel are inner joins, so a link row needs both. The single ?
     * takes an activity id.
     */
    public static final String SQL = "select transport_transportmiddel_sjafor.*, person.fornavn, "
            + "person.etternavn, aktivitet.navn as aktivitet_navn, "
            + "transportmiddel.navn as transportmiddel_navn, transportmiddel.typegodkjenning, "
            + "aktivitet.tid_fra as aktivitet_start, aktivitet.tid_til as aktivitet_slutt from transport_transportmiddel_sjafor "
            + "left join person on transport_transportmiddel_sjafor.person_id = person.id, aktivitet, "
            + "transportmiddel where aktivitet.id = ? and aktivitet.id = transport_transportmiddel_sjafor.aktivitet_id "
            + "and transport_transportmiddel_sjafor.transportmiddel_id = transportmiddel.id";

    /**
     * Same columns and joins as SQL, but the ? takes an order id, so this returns the links for
     * every activity in that order.
     */
    public static final String SQL_LIST = "select transport_transportmiddel_sjafor.*, person.fornavn, "
            + "person.etternavn, aktivitet.navn as aktivitet_navn, "
            + "transportmiddel.navn as transportmiddel_navn, transportmiddel.typegodkjenning, "
            + "aktivitet.tid_fra as aktivitet_start, aktivitet.tid_til as aktivitet_slutt from transport_transportmiddel_sjafor "
            + "left join person on transport_transportmiddel_sjafor.person_id = person.id, aktivitet, "
            + "transportmiddel where aktivitet.ordre_id = ? and aktivitet.id = transport_transportmiddel_sjafor.aktivitet_id "
            + "and transport_transportmiddel_sjafor.transportmiddel_id = transportmiddel.id";

    /**
     * Set only by the three-argument constructor. create reads the activity's times from it when a
     * driver is present.
     */
    private TransportActivity theActivity;

    public TransportFulfillment() {

    }

    /**
     * vehicle and activity must not be null. person may be null, which leaves personID at 0 and
     * both names null.
     */
    public TransportFulfillment(TransportActivity activity,
            TransportVehicle vehicle, Person person) {
        super();
        theActivity = activity;
        if (person != null) {
            firstName = person.getFirstName();
            lastName = person.getLastName();
            personID = person.getId();
        }
        this.vehicle = vehicle.getName();
        this.vehicleID = vehicle.getId();
        this.registration = vehicle.getRegistration();
        this.activity = activity.getNavn();
        this.activityID = activity.getId();
        this.activityStart = activity.getTidFra();
        this.activityEnd = activity.getTidTil();
    }

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        // A NULL person_id reads as 0 through getLong, which marks the link as having no driver.
        personID = result.getLong("person_id");
        vehicleID = result.getLong("transportmiddel_id");
        activityID = result.getLong("aktivitet_id");
        firstName = result.getString("fornavn");
        lastName = result.getString("etternavn");
        vehicle = result.getString("transportmiddel_navn");
        activity = result.getString("aktivitet_navn");
        registration = result.getString("typegodkjenning");
        functionID = result.getLong("funksjon_id");
        activityStart = result.getTimestamp("aktivitet_start");
        activityEnd = result.getTimestamp("aktivitet_slutt");
    }

    public String getName() {
        // Joins whatever name parts exist: first "Anna" with last "Berg" gives "Anna Berg", a last
        // name alone gives "Berg", and neither gives "".
        if (firstName == null && lastName != null) {
            return lastName;
        } else if (firstName != null && lastName == null) {
            return firstName;
        } else if (firstName == null && lastName == null) {
            return "";
        } else {
            return String.format("%s %s", firstName, lastName);
        }
    }

    public String getActivity() {
        return activity;
    }

    public long getVehicleID() {
        return vehicleID;
    }

    public long getActivityID() {
        return activityID;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getRegistration() {
        return registration;
    }

    public Date getActivityStart() {
        return activityStart;
    }

    public Date getActivityEnd() {
        return activityEnd;
    }

    public void create(Object... args) throws DatabaseException {
        // The function with key 1 becomes the function id for both inserted rows. A null result
        // aborts before anything is written.
        Function function = StandardFunctions.getInstance().getFunction(1L);
        if (function == null) {
            throw new DatabaseException(
                    "Finner ikke noen funksjon som er satt til å være sjåfør.");
        }
        functionID = function.getId();
        Database
                .execute(
                        "insert into transport_transportmiddel_sjafor "
                                + "(aktivitet_id, person_id, funksjon_id, transportmiddel_id) values (?, ?, ?, ?)",
                        activityID, personID, functionID, vehicleID);
        // The aktivitet_person row is added only when a driver is set. Its times are taken from
        // theActivity rather than from the stored activityStart and activityEnd.
        if (personID != 0) {
            Database
                    .execute(
                            "insert into aktivitet_person (person_id, aktivitet_id, "
                                    + "funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)",
                            personID, activityID, functionID,
                            theActivity.getTidFra(), theActivity.getTidTil());
        }
    }

    @Override
    public void delete() throws DatabaseException {
        Database
                .execute(
                        "delete from transport_transportmiddel_sjafor "
                                + "where aktivitet_id = ? and person_id = ? and transportmiddel_id = ?",
                        activityID, personID, vehicleID);
        // This delete matches on functionID, which is set only by create or loadData.
        Database
                .execute(
                        "delete from aktivitet_person "
                                + "where person_id = ? and aktivitet_id = ? and funksjon_id = ?",
                        personID, activityID, functionID);
    }

    @Override
    public void save() throws DatabaseException {
        // Adds the driver's aktivitet_person row using the stored activity times. It then points
        // the link row, matched by activity, vehicle and function, at the current personID.
        Database
                .execute(
                        "insert into aktivitet_person (person_id, aktivitet_id, "
                                + "funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)",
                        personID, activityID, functionID, activityStart,
                        activityEnd);
        Database
                .execute(
                        "update transport_transportmiddel_sjafor set person_id = ? "
                                + "where aktivitet_id = ? and transportmiddel_id = ? "
                                + "and funksjon_id = ?", personID, activityID,
                        vehicleID, functionID);
    }

    @Override
    public boolean isChanged(DataObject object) {
        TransportFulfillment that = (TransportFulfillment) object;
        // functionID and the activity times are not compared here, and update does not copy them.
        return isChanged(new Object[] { this.personID, this.vehicleID,
                this.activityID, this.firstName, this.lastName, this.vehicle,
                this.activity, this.registration }, new Object[] {
                that.personID, that.vehicleID, that.activityID, that.firstName,
                that.lastName, that.vehicle, that.activity, that.registration });
    }

    @Override
    public void update(DataObject object) {
        TransportFulfillment that = (TransportFulfillment) object;
        this.firstName = that.firstName;
        this.lastName = that.lastName;
        this.personID = that.personID;
        this.vehicleID = that.vehicleID;
        this.activityID = that.activityID;
        this.activity = that.activity;
        this.vehicle = that.vehicle;
        this.registration = that.registration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TransportFulfillment))
            return false;

        TransportFulfillment that = (TransportFulfillment) o;

        // Equality uses only the activity and vehicle ids, so two links that differ only in driver
        // are equal.
        if (activityID != that.activityID)
            return false;
        if (vehicleID != that.vehicleID)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) (vehicleID ^ (vehicleID >>> 32));
        // Combines the two ids with the usual multiplier of 31: vehicleID 2 and activityID 3 give
        // 31 * 2 + 3 = 65.
        result = 31 * result + (int) (activityID ^ (activityID >>> 32));
        return result;
    }

    public long getPersonID() {
        return personID;
    }

    public boolean isFullfilled() {
        return (personID != 0);
    }

    /**
     * person must not be null. The new id reaches the database only through a later save or
     * create.
     */
    public void setPerson(Person person) {
        personID = person.getId();
        firstName = person.getFirstName();
        lastName = person.getLastName();
    }
}
