/*
 * Represents one room on one date, taken from a room allotment and stored as a row in the rom
 * table. The allotment constructor copies the allotment's type, bed count and id. create inserts
 * the row and keeps the value Database.execute returns as id, which save and delete then address.
 * setBooking or setBookingID ties the room to a RoomBooking, and that link reaches the database
 * through save.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Room extends DataObject
{
	private long id;
	private boolean booked = false;
	private long roomPeriodID;
	private RoomType type;
	private int beds;
	private int sequence;
	private Date date;
	private boolean bill = false;
	private boolean full = false;
	/**
	 * Id of the linked rombooking row. save writes it but create does not, so a room needs a save
	 * after create to store its booking.
	 */
	private long bookingID;

	public Room()
	{
	}

	public Room(RoomAlotment roomAlotment, int sequence, Date date)
	{
		this.sequence = sequence;
		this.date = date;
		this.type = roomAlotment.getType();
		this.beds = roomAlotment.getBeds();
		this.roomPeriodID = roomAlotment.getId();
	}

	public void create(Object... args) throws DatabaseException
	{
		// The insert stores romtildeling_id from the allotment. The returned value becomes id,
		// which save and delete depend on.
		id = Database.execute("insert into rom (sekvens, dato, type, plasser, booked, fullt, romtildeling_id, faktureres)" +
				" values (?,?,?,?,?,?,?,?)",
				sequence, date, type.toString(), beds, booked, full, roomPeriodID, bill);
	}

	@Override
	public void delete() throws DatabaseException
	{
		Database.execute("delete from rom where id = ?", id);
	}

	@Override
	public void save() throws DatabaseException
	{
		Database.execute("update rom set sekvens = ?, dato = ?, type = ?, plasser = ?, booked = ?, fullt = ?, faktureres = ?, rombooking_id = ?" +
				" where id = ?",
				sequence, date, type.toString(), beds, booked, full, bill, bookingID, id);
	}

	public long getId()
	{
		return id;
	}

	public boolean isBooked()
	{
		return booked;
	}

	public void setBooked(boolean booked)
	{
		this.booked = booked;
	}

	public long getRoomPeriodID()
	{
		return roomPeriodID;
	}

	public RoomType getType()
	{
		return type;
	}

	public int getBeds()
	{
		return beds;
	}

	public Date getDate()
	{
		return date;
	}

	public int getSequence()
	{
		return sequence;
	}

	protected void loadData(ResultSet rs) throws SQLException
	{
		id = rs.getLong("id");
		sequence = rs.getInt("sekvens");
		type = RoomType.valueOf(rs.getString("type"));
		beds = rs.getInt("plasser");
		date = rs.getDate("dato");
		bill = rs.getBoolean("faktureres");
		booked = rs.getBoolean("booked");
		full = rs.getBoolean("fullt");
		bookingID = rs.getLong("rombooking_id");
	}

	public boolean isChanged(DataObject dataObject)
	{
		Room that = (Room) dataObject;
		// Compares the same fields that update copies. id and roomPeriodID are left out, so two
		// rows with equal contents count as unchanged.
		return isChanged(new Object[] { sequence, type, beds, date, bill, booked, full, bookingID },
				new Object[] { that.sequence, that.type, that.beds, that.date, that.bill, that.booked, that.full, that.bookingID });
	}

	@Override
	public void update(DataObject dataObject)
	{
		Room that = (Room) dataObject;
		this.sequence = that.sequence;
		this.type = that.type;
		this.beds = that.beds;
		this.date = that.date;
		this.bill = that.bill;
		this.booked = that.booked;
		this.full = that.full;
		this.bookingID = that.bookingID;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof Room)) return false;

		Room room = (Room) o;

		if (id != room.id) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into an int, consistent with equals comparing only id. Rooms not yet
		// created all have id 0 and therefore equal one another.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString()
	{
		return date.toString();
	}

	public void setBooking(RoomBooking roomBooking)
	{
		this.bookingID = roomBooking.getId();
	}

	public void setBookingID(long id)
	{
		this.bookingID = id;
	}

	public long getBookingID()
	{
		return bookingID;
	}
}
