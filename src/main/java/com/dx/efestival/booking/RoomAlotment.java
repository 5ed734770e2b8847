/*
 * Holds an allotment of rooms of one type and bed count, agreed with a booking place for a date
 * range and stored in romtildeling, and tracks how many of its rooms are booked. create inserts
 * the allotment under the order from ProjectSelectionManager, then asks the remote RoomAlotment
 * proxy to create its rooms. delete removes the allotment and all its rom rows. The SQL constant
 * selects allotments for a booking place and order with a count of booked rooms, which loadData
 * reads into used for getUsage.
 */
package com.dx.efestival.booking;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.net.RemoteHttpProxy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class RoomAlotment extends DataObject
{
	private long id;
	private int number;
	private Date from, to;
	private RoomType type = RoomType.dobbel;
	private int beds = 2;
	private float agreedPrice;
	private String standard;
	private String note;
	private long bookingPlaceID;
	/**
	 * Number of booked rooms in this allotment, read from the brukt column of SQL. Only loadData
	 * and update set it, and save never writes it.
	 */
	private int used = 0;
	/**
	 * Result of Util.getDays for from and to. It is set only in the constructor and loadData, so
	 * setFrom and setTo leave it unchanged.
	 */
	private int days = 0;
	private Date cancelDate;

	/**
	 * Left-joins only booked rooms and groups by allotment, so brukt counts booked rooms. dummy is
	 * a rom id that stays null when no booked room joined. The parameters are the booking place
	 * id, then the order id.
	 */
	public static final String SQL = "select romtildeling.*, count(*) as brukt, rom.id as dummy from romtildeling" +
			" left join rom on romtildeling.id = rom.romtildeling_id" +
			" and rom.booked is true" +
			" where romtildeling.overnattingssted_id = ? and romtildeling.ordre_id = ?" +
			" group by romtildeling.id";

	public RoomAlotment()
	{
	}

	public RoomAlotment(BookingPlace bookingPlace,
	                    int number,
	                    Date from, Date to,
	                    RoomType type,
	                    int beds,
	                    float agreedPrice,
	                    String standard,
	                    String note, Date cancelDate)
	{
		this.number = number;
		this.from = from;
		this.to = to;
		this.type = type;
		this.beds = beds;
		this.agreedPrice = agreedPrice;
		this.standard = standard;
		this.note = note;
		this.bookingPlaceID = bookingPlace.getId();
		days = Util.getDays(from, to);
		this.cancelDate = cancelDate;
	}

	public void create(Object... args) throws DatabaseException
	{
		id = Database.execute(
				"insert into romtildeling (antall, fra, til, type, plasser, avtalt_pris, standard_str, overnattingssted_id, ordre_id, notat, kansellerings_dato)" +
						" values (?,?,?,?,?,?,?,?,?,?,?)",
				number, from, to, type.toString(),  beds, agreedPrice, standard, bookingPlaceID, ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), note, cancelDate);
		// Runs after the insert, so the proxy receives this allotment with its new id.
		RemoteHttpProxy.getInstance(RemoteRoomAlotment.class).createRooms(this);
	}

	@Override
	public void save() throws DatabaseException
	{
		// The booking place and order ids are fixed at create, and this update leaves them
		// unchanged.
		Database.execute("update romtildeling set antall = ?, fra = ?, til = ?, type = ?, plasser = ?, avtalt_pris = ?, standard_str = ?, notat = ?, kansellerings_dato = ?" +
				" where id = ?",
				number, from, to, type.toString(), beds, agreedPrice, standard, note, cancelDate, id);
	}

	@Override
	public void delete() throws DatabaseException
	{
		Database.execute("delete from romtildeling where id = ?", id);
		// Removes the allotment's rooms, found by romtildeling_id, after the allotment row itself.
		Database.execute("delete from rom where romtildeling_id = ?", id);
	}

	protected void loadData(ResultSet rs) throws SQLException
	{
		id = rs.getLong("id");
		number = rs.getInt("antall");
		from = rs.getDate("fra");
		to = rs.getDate("til");
		type =  RoomType.valueOf(rs.getString("type"));
		beds = rs.getInt("plasser");
		agreedPrice = rs.getFloat("avtalt_pris");
		standard = rs.getString("standard_str");
		note = rs.getString("notat");
		used = rs.getInt("brukt");
		days = Util.getDays(from, to);
		// count(*) counts the left-joined null row too; no joined room means none used
		if(rs.getObject("dummy") == null)
		{
			used = 0;
		}
		cancelDate = rs.getDate("kansellerings_dato");
	}

	public void setType(RoomType type)
	{
		this.type = type;
	}

	public long getId()
	{
		return id;
	}

	public RoomType getType()
	{
		return type;
	}

	public int getNumber()
	{
		return number;
	}

	public void setNumber(int number)
	{
		this.number = number;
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

	public int getBeds()
	{
		return beds;
	}

	public void setBeds(int beds)
	{
		this.beds = beds;
	}

	public float getAgreedPrice()
	{
		return agreedPrice;
	}

	public void setAgreedPrice(float agreedPrice)
	{
		this.agreedPrice = agreedPrice;
	}

	public String getStandard()
	{
		return standard;
	}

	public void setStandard(String standard)
	{
		this.standard = standard;
	}

	public Date getCancelDate()
	{
		return cancelDate;
	}

	public void setCancelDate(Date cancelDate)
	{
		this.cancelDate = cancelDate;
	}

	public boolean isChanged(DataObject dataObject)
	{
		RoomAlotment that = (RoomAlotment) dataObject;
		// Includes used, so a different count of booked rooms marks the allotment changed even
		// when its own fields match.
		return isChanged(new Object[] { number, from, to, type, beds, agreedPrice, standard, note, used, cancelDate },
				new Object[] { that.number, that.from, that.to, that.type, that.beds, that.agreedPrice, that.standard, that.note, that.used, that.cancelDate });
	}

	@Override
	public void update(DataObject dataObject)
	{
		RoomAlotment that = (RoomAlotment) dataObject;
		this.number = that.number;
		this.from = that.from;
		this.to = that.to;
		this.type = that.type;
		this.beds = that.beds;
		this.agreedPrice = that.agreedPrice;
		this.standard = that.standard;
		this.note = that.note;
		this.used = that.used;
		this.cancelDate = that.cancelDate;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof RoomAlotment)) return false;

		RoomAlotment that = (RoomAlotment) o;

		if (id != that.id) return false;

		return true;
	}

	public float getUsage()
	{
		// Returns the percentage of room-days booked: used divided by number times days. For
		// example, 4 rooms over 5 days with 10 booked gives 10 / 20 * 100 = 50. With nothing used
		// it returns 0 without dividing.
		return used > 0 ? (((float)used / (number * days)) * 100f) : 0f;
	}

	@Override
	public int hashCode()
	{
		return (int) (id ^ (id >>> 32));
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}
}
