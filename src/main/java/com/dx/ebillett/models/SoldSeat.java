/*
 * Represents one row of sete_salg, which links a seat to a show with an integer status. It
 * converts those status codes to SeatStatus values and back. isChanged and update look only at
 * status, because seat and show are not altered after loading. equals matches on the seat ID
 * against either a Seat or another SoldSeat.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.seats.SeatStatus;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SoldSeat extends DataObject
{
	private long id;
	private long seatID;
	private long showID;
	private int status;
	
	protected void loadData(ResultSet result) throws SQLException
	{
		id = result.getLong("id");
		seatID = result.getLong("sete_id");
		showID = result.getLong("show_id");
		status = result.getInt("status");
	}

	public boolean isChanged(DataObject object)
	{
		SoldSeat that = (SoldSeat)object;
		// Only status is compared, so a reload that differs in nothing else is no change.
		return status != that.status;
	}

	public void update(DataObject object)
	{
		status = ((SoldSeat)object).status;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Comparing seatID with Seat.getId() lets a Seat be looked up among sold seats; any
		// argument other than a Seat is treated as a SoldSeat.
		if (obj instanceof Seat)
			return seatID == ((Seat)obj).getId();
		else
			return seatID == ((SoldSeat)obj).seatID;
	}

	public void create(Object... args) throws DatabaseException
	{
		// args must give sete_id, show_id and status in that order, and the database sets time.
		// This method does not fill the seatID, showID or status fields.
		this.id = Database.execute("insert into sete_salg (sete_id, show_id, status, time) values (?, ?, ?, now())", args);
	}

	public void save() throws DatabaseException
	{
		// Writes status and stamps time again, so every save also refreshes the row's time.
		Database.execute("update sete_salg set status = ?, time = now() where id = ?", new Object[] {status, id});
		
	}

	public void delete() throws DatabaseException
	{
		Database.execute("delete from sete_salg where id = ?", new Object[] {id});
	}

	public long getId()
	{
		return id;
	}

	public long getSeatID()
	{
		return seatID;
	}

	public long getShowID()
	{
		return showID;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
	
	public SeatStatus getMappedStatus()
	{
		return mapStatus(status);
	}
	
	/**
	 * The codes 0, 1, 2 and 666 have their own states; every other code, 3 or 5 for example, maps
	 * to SOLD.
	 */
	public static SeatStatus mapStatus(int status)
	{
		switch(status)
		{
			case 0:
				return SeatStatus.AVAILABLE;
			case 1:
				return SeatStatus.RESERVED;
			case 2:
				return SeatStatus.LOCKED;
			case 666:
				return SeatStatus.REMOVED;
			default:
				return SeatStatus.SOLD;
		}
	}

	/**
	 * SOLD and any state not listed give 3, so a row with code 5 read through mapStatus(int) and
	 * written back becomes 3.
	 */
	public static int mapStatus(SeatStatus status)
	{
		switch(status)
		{
			case AVAILABLE:
				return 0;
			case RESERVED:
				return 1;
			case LOCKED:
				return 2;
			case REMOVED:
				return 666;
			default:
				return 3;
		}
	}
	
	
}
