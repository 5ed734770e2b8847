/*
 * Links a person to a booking through their two ids, which are also its whole identity for
 * equality and hashing.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A person's place on a room booking (a rombooking_person row); views listing where persons stay
 * reload under this class after a booking.
 */
public class PersonBookingRoom extends DataObject {
	private long personID;
	private long bookingID;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		personID = result.getLong("person_id");
		bookingID = result.getLong("rombooking_id");
	}

	@Override
	public boolean isChanged(DataObject other) {
		// There is nothing to compare beyond the identifying ids, so an equal row never counts as
		// changed and update has nothing to copy.
		return false;
	}

	@Override
	public void update(DataObject other) {
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PersonBookingRoom && ((PersonBookingRoom) o).personID == personID && ((PersonBookingRoom) o).bookingID == bookingID;
	}

	@Override
	public int hashCode() {
		// Example: person 5 and booking 7 hash to 31 * 5 + 7 = 162.
		return (int) (31 * personID + bookingID);
	}
}
