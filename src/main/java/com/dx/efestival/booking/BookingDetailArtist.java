/*
 * Adds the artist's id, name and head count to the shared booking columns, for bookings held by an
 * artist rather than named persons. Equality and hashing combine the booking id with the artist
 * id.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A room booking made for an artist as a whole (rombooking_artist), with the booking's head count
 * instead of named guests.
 */
public class BookingDetailArtist extends AbstractBookingDetail {
	private long artistID;
	private String name;
	private int antall;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		super.loadData(result);
		artistID = result.getLong("artist_id");
		name = result.getString("navn");
		antall = result.getInt("antall");
	}

	@Override
	public boolean isChanged(DataObject other) {
		BookingDetailArtist that = (BookingDetailArtist) other;
		// A changed head count alone is enough to mark the row changed.
		return isChanged(new Object[] { name, antall }, new Object[] { that.name, that.antall }) || super.isChanged(other);
	}

	@Override
	public void update(DataObject other) {
		BookingDetailArtist that = (BookingDetailArtist) other;
		name = that.name;
		antall = that.antall;
		super.update(other);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BookingDetailArtist && ((BookingDetailArtist) o).getId() == getId() && ((BookingDetailArtist) o).artistID == artistID;
	}

	@Override
	public int hashCode() {
		// Example: booking 10 and artist 4 hash to 31 * 10 + 4 = 314.
		return (int) (31 * getId() + artistID);
	}

	/** The artist's name. */
	public String getName() {
		return name;
	}

	public int getAntall() {
		return antall;
	}
}
