/*
 * Represents one person's entry on a room booking, stored as a row of rombooking_person and keyed
 * by booking id and person id. A new entry is built from a RoomBooking and a Person, copying the
 * person's name, email and mobile number, and is then stored with create. Loaded entries come from
 * loadData. save writes only price and the bill flag; the name and contact copies are not written
 * by any statement here. equals and hashCode use the same two ids that the delete and update
 * statements match on.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.Person;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PersonBooking extends DataObject {
    
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private float price;
    private boolean bill;

    private long bookingID;
    private long personID;

    public PersonBooking() {
    }

    /**
     * The booking must already have its id, because only getId() is copied here.
     */
    public PersonBooking(RoomBooking booking, Person person, float price, boolean bill) {
        this.firstName = person.getFirstName();
        this.lastName = person.getLastName();
        this.email = person.getEmail();
        this.phone = person.getMobilePhone();
        this.price = price;
        this.bill = bill;
        this.personID = person.getId();
        this.bookingID = booking.getId();
    }

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        // The result set must contain person columns (fornavn, etternavn, epost, mobil) as well as
        // the rombooking_person columns, or getString throws SQLException.
        this.firstName = result.getString("fornavn");
        this.lastName = result.getString("etternavn");
        this.email = result.getString("epost");
        this.phone = result.getString("mobil");
        this.price = result.getFloat("pris");
        this.bill = result.getBoolean("faktureres");
        this.bookingID = result.getLong("rombooking_id");

        this.personID = result.getLong("person_id");
    }

    @Override
    public boolean isChanged(DataObject object) {
        PersonBooking that = (PersonBooking) object;
        // Compares only the six value fields; the ids are left out, since they identify the entry
        // rather than its content.
        return isChanged(new Object[]{firstName, lastName, email, phone, price, bill},
                         new Object[]{that.firstName, that.lastName, that.email, that.phone, that.price, that.bill});
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isBill() {
        return bill;
    }

    public void setBill(boolean bill) {
        this.bill = bill;
    }

    public long getBookingID() {
        return bookingID;
    }

    public long getPersonID() {
        return personID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        // Joins the names with one space only when the last name has visible text: "first" and
        // "last" give "first last", while a last name of "  " gives "first  " with no added
        // separator.
        return String.format("%s%s%s", firstName,
                                       lastName != null && lastName.trim().length() > 0 ? " " : "",
                                       lastName);
    }

    @Override
    public void update(DataObject object) {
        // Copies the value fields but keeps this object's booking and person ids.
        PersonBooking that = (PersonBooking) object;
        this.firstName = that.firstName;
        this.lastName = that.lastName;
        this.email = that.email;
        this.phone = that.phone;
        this.price = that.price;
        this.bill = that.bill;
    }

    @Override
    public void delete() throws DatabaseException {
        // Deletes by the composite key, so exactly the row for this booking and person is
        // targeted.
        Database.execute("delete from rombooking_person where rombooking_id = ? and person_id = ?",
                         new Object[]{bookingID, personID});
    }

    @Override
    public void save() throws DatabaseException {
        // Only pris and faktureres are updated; the copied name, email and phone are not written.
        Database.execute("update rombooking_person set pris = ?, faktureres = ? where rombooking_id = ? and person_id = ?",
                         new Object[]{price, bill, bookingID, personID});
    }

    @Override
    public void create(Object ... args) throws DatabaseException {
        // The args are ignored; all four values come from the fields set in the constructor.
        Database.execute("insert into rombooking_person (rombooking_id, person_id, pris, faktureres) values (?,?,?,?)",
                         new Object[]{bookingID, personID, price, bill});
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PersonBooking)) return false;

        PersonBooking that = (PersonBooking) o;

        if (bookingID != that.bookingID) return false;
        if (personID != that.personID) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit id into an int by XOR-ing its high and low halves, then combines the
        // two with the factor 31.
        int result = (int) (bookingID ^ (bookingID >>> 32));
        result = 31 * result + (int) (personID ^ (personID >>> 32));
        return result;
    }

}
