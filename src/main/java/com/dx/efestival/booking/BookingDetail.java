/*
 * Adds one guest's person id and name to the shared booking columns. A booking appears once per
 * guest, so equality and hashing combine the booking id with the person id. Names take part in
 * change detection and updates alongside the shared columns.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One guest on a room booking, read from the booking pages' join of rombooking, rombooking_person,
 * person, rom and overnattingssted. getId is the booking's id; a guest is the booking plus the
 * person.
 */
public class BookingDetail extends AbstractBookingDetail {
	private long personID;
	private String firstName;
	private String lastName;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		super.loadData(result);
		personID = result.getLong("person_id");
		firstName = result.getString("fornavn");
		lastName = result.getString("etternavn");
	}

	@Override
	public boolean isChanged(DataObject other) {
		BookingDetail that = (BookingDetail) other;
		// The cast requires other to be a BookingDetail; the names are compared before the shared
		// columns.
		return isChanged(new Object[] { firstName, lastName }, new Object[] { that.firstName, that.lastName }) || super.isChanged(other);
	}

	@Override
	public void update(DataObject other) {
		BookingDetail that = (BookingDetail) other;
		firstName = that.firstName;
		lastName = that.lastName;
		super.update(other);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BookingDetail && ((BookingDetail) o).getId() == getId() && ((BookingDetail) o).personID == personID;
	}

	@Override
	public int hashCode() {
		// Example: booking 10 and person 3 hash to 31 * 10 + 3 = 313.
		return (int) (31 * getId() + personID);
	}

	public long getPersonID() {
		return personID;
	}

	public String getName() {
		// A missing or blank last name gives just the first name, so no trailing space or null
		// text is shown.
		return lastName != null && lastName.trim().length() > 0 ? firstName + " " + lastName : firstName;
	}
}
