package com.dx.efestival.booking;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * One guest on a room booking, read from the booking pages' join of rombooking, rombooking_person,
 * person, rom and overnattingssted. getId is the booking's id; a guest is the booking plus the
 * person.
 */
public class BookingDetail extends DataObject {
	private long id;
	private long personID;
	private String firstName;
	private String lastName;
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
		personID = result.getLong("person_id");
		firstName = result.getString("fornavn");
		lastName = result.getString("etternavn");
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
		return new Object[] { firstName, lastName, from, to, smoke, bill, price, note, type, beds, hotell };
	}

	@Override
	public boolean isChanged(DataObject other) {
		return isChanged(values(), ((BookingDetail) other).values());
	}

	@Override
	public void update(DataObject other) {
		BookingDetail that = (BookingDetail) other;
		firstName = that.firstName;
		lastName = that.lastName;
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
		return o instanceof BookingDetail && ((BookingDetail) o).id == id && ((BookingDetail) o).personID == personID;
	}

	@Override
	public int hashCode() {
		return (int) (31 * id + personID);
	}

	public long getId() {
		return id;
	}

	public long getPersonID() {
		return personID;
	}

	public String getName() {
		return lastName != null && lastName.trim().length() > 0 ? firstName + " " + lastName : firstName;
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
