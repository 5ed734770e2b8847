/*
 * Reads the booking columns shared by the per-guest and per-artist booking views from a result
 * row. It compares and copies them so a loaded row can be checked against, and copied into, the
 * object already held. Subclasses call loadData, isChanged and update here for these columns and
 * then handle their own.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * The room booking's own columns shared by BookingDetail (one guest) and BookingDetailArtist (a
 * booking for an artist as a whole). getId is the booking's id.
 */
public abstract class AbstractBookingDetail extends DataObject {
	private long id;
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

	/**
	 * Fixed order of the compared fields, which isChanged pairs by position, so both sides must
	 * use this same method. The id is not part of it and is never compared.
	 */
	private Object[] values() {
		return new Object[] { from, to, smoke, bill, price, note, type, beds, hotell };
	}

	@Override
	public boolean isChanged(DataObject other) {
		// The cast is unchecked, so other must be an AbstractBookingDetail; any other DataObject
		// type throws ClassCastException.
		return isChanged(values(), ((AbstractBookingDetail) other).values());
	}

	@Override
	public void update(DataObject other) {
		// Copies every compared field but not the id, which stays that of this object.
		AbstractBookingDetail that = (AbstractBookingDetail) other;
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

	public long getId() {
		return id;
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

	/** The room type (rom.type). */
	public String getType() {
		return type;
	}

	public int getBeds() {
		return beds;
	}

	/** The booking place's name. */
	public String getHotell() {
		return hotell;
	}
}
