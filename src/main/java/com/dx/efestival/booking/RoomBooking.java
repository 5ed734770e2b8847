/*
 * Represents a room booking for one order over a date range, stored in rombooking, with price,
 * bill and smoke flags, a comment and a count of linked persons. create inserts the row and keeps
 * the returned id, which add, remove, save and delete all address, so create or a load must come
 * first. add and remove maintain the rombooking_person links together with the antall counter.
 * Artists are linked through rombooking_artist without changing the counter.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.model.Person;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class RoomBooking extends DataObject
{
	private long id;
	private Date from, to;
	private long ordreID;
	private float price;
	private boolean bill;
	private boolean smoke;
	private String note;
	/**
	 * Number of linked persons. It starts at 0 for a new booking and moves by one with each add or
	 * remove of a Person.
	 */
	private int antall;

	public RoomBooking()
	{
	}

	public RoomBooking(Date from, Date to, float price, boolean bill, boolean smoke, String note, Ordre ordre)
	{
		this.from = from;
		this.to = to;
		this.price = price;
		this.bill = bill;
		this.smoke = smoke;
		this.note = note;
		// Only the order id is kept from the Ordre.
		this.ordreID = ordre.getOrdreID();
		antall = 0;
	}

	protected void loadData(ResultSet rs) throws SQLException
	{
		id = rs.getLong("id");
		from = rs.getDate("fra");
		to = rs.getDate("til");
		ordreID = rs.getLong("ordre_id");
		price = rs.getFloat("pris");
		bill = rs.getBoolean("faktureres");
		smoke = rs.getBoolean("royk");
		note = rs.getString("kommentar");
		antall = rs.getInt("antall");
	}

	public boolean isChanged(DataObject dataObject)
	{
		RoomBooking that = (RoomBooking) dataObject;
		// antall is among the compared fields, so a count changed by add or remove through another
		// instance shows up as a change.
		return isChanged(new Object[]{from, to, price, bill, smoke, note, antall},
				new Object[]{that.from, that.to, that.price, that.bill, that.smoke, that.note, that.antall});
	}

	public void add(Person person) throws DatabaseException
	{
		// Each link row takes the booking's current price and bill flag. The counter is raised in
		// the database and in the in-memory antall.
		Database.execute("insert into rombooking_person (person_id, rombooking_id, pris, faktureres) values (?,?,?,?)", person.getId(), id, price, bill);
		Database.execute("update rombooking set antall = antall + 1 where id = ?", id);
		antall++;
	}

	public void add(Artist artist) throws DatabaseException
	{
		// Copies price and bill as for persons, but antall is not changed for artists.
		Database.execute("insert into rombooking_artist (artist_id, rombooking_id, pris, faktureres) values (?,?,?,?)", artist.getId(), id, price, bill);
	}

	public void remove(Person person) throws DatabaseException
	{
		// Deletes by person id and booking id, so only this booking's link for that person is
		// removed.
		Database.execute("delete from rombooking_person where person_id = ? and rombooking_id = ?", person.getId(), id);
		// Lowers the stored counter and the in-memory antall.
		Database.execute("update rombooking set antall = antall - 1 where id = ?", id);
		antall--;
	}

	public void setAntall(int antall)
	{
		this.antall = antall;
	}

	@Override
	public void update(DataObject dataObject)
	{
		RoomBooking that = (RoomBooking) dataObject;
		this.from = that.from;
		this.to = that.to;
		this.price = that.price;
		this.bill = that.bill;
		this.smoke = that.smoke;
		this.note = that.note;
		this.antall = that.antall;
	}

	public void create(Object... args) throws DatabaseException
	{
		// antall is stored as held, which is 0 for a booking built with the full constructor.
		id = Database.execute("insert into rombooking (fra, til, ordre_id, pris, faktureres, royk, kommentar, antall)" +
				" values (?,?,?,?,?,?,?,?)",
				from, to, ordreID, price, bill, smoke, note, antall);
	}

	@Override
	public void save() throws DatabaseException
	{
		// Writes the in-memory antall, which add and remove keep in step with the stored counter.
		Database.execute("update rombooking set fra = ?, til = ?, pris = ?, faktureres = ?, royk = ?, kommentar = ?, antall = ?" +
				" where id = ?",
				from,to,price, bill,smoke,note, antall, id);
	}

	@Override
	public void delete() throws DatabaseException
	{
		// Removes the booking row, then every person link pointing at it.
		Database.execute("delete from rombooking where id = ?", id);
		Database.execute("delete from rombooking_person where rombooking_id = ?", id);
	}

	public int getAntall() {
		return antall;
	}

	public long getId()
	{
		return id;
	}

	public Date getFrom()
	{
		return from;
	}

	public void setFrom(Date from)
	{
		this.from = from;
	}

	public Date getTo()
	{
		return to;
	}

	public void setTo(Date to)
	{
		this.to = to;
	}

	public long getOrdreID()
	{
		return ordreID;
	}

	public float getPrice()
	{
		return price;
	}

	public void setPrice(float price)
	{
		this.price = price;
	}

	public boolean isBill()
	{
		return bill;
	}

	public void setBill(boolean bill)
	{
		this.bill = bill;
	}

	public boolean isSmoke()
	{
		return smoke;
	}

	public void setSmoke(boolean smoke)
	{
		this.smoke = smoke;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof RoomBooking)) return false;

		RoomBooking that = (RoomBooking) o;

		if (id != that.id) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Matches equals, which compares only id.
		return (int) (id ^ (id >>> 32));
	}
}
