package com.dx.efestival.booking;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * A room booking made for an artist as a whole (rombooking_artist), with the booking's head count
 * instead of named guests.
 */
public class BookingDetailArtist extends DataObject {
	private long id;
	private long artistID;
	private String name;
	private int antall;
	private Date from;
	private Date to;
	private boolean smoke;
	private boolean bill;
	private float price;
	private String note;
	private String type;
	private int beds;
	private String hotell;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		artistID = result.getLong("artist_id");
		name = result.getString("navn");
		antall = result.getInt("antall");
		from = result.getDate("fra");
		to = result.getDate("til");
		smoke = result.getBoolean("royk");
		bill = result.getBoolean("faktureres");
		price = result.getFloat("pris");
		note = result.getString("kommentar");
		type = result.getString("type");
		beds = result.getInt("plasser");
		hotell = result.getString("overnattingssted");
	}

	private Object[] values() {
		return new Object[] { name, antall, from, to, smoke, bill, price, note, type, beds, hotell };
	}

	@Override
	public boolean isChanged(DataObject other) {
		return isChanged(values(), ((BookingDetailArtist) other).values());
	}

	@Override
	public void update(DataObject other) {
		BookingDetailArtist that = (BookingDetailArtist) other;
		name = that.name;
		antall = that.antall;
		from = that.from;
		to = that.to;
		smoke = that.smoke;
		bill = that.bill;
		price = that.price;
		note = that.note;
		type = that.type;
		beds = that.beds;
		hotell = that.hotell;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BookingDetailArtist && ((BookingDetailArtist) o).id == id && ((BookingDetailArtist) o).artistID == artistID;
	}

	@Override
	public int hashCode() {
		return (int) (31 * id + artistID);
	}

	public long getId() {
		return id;
	}

	/** The artist's name. */
	public String getName() {
		return name;
	}

	public int getAntall() {
		return antall;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	public boolean isSmoke() {
		return smoke;
	}

	public boolean isBill() {
		return bill;
	}

	public float getPrice() {
		return price;
	}

	public String getNote() {
		return note;
	}

	public String getType() {
		return type;
	}

	public int getBeds() {
		return beds;
	}

	public String getHotell() {
		return hotell;
	}
}
