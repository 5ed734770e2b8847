package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.seats.SeatStatus;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 *	Modell som representerer en stol-logg-oppføring.
 */
public class SeatLog extends DataObject
{
	private long ID; // Unik ID.
	private long showID; // ID til utstillingen stolen ble forandret for.
	private long seatID; // ID til stolen.
	private int status; // Den nye statusen.
	private Date time; // Når endringen skjedde.
	private String username; // Den som foretok endringen.

	/**
	 *	Laster objektet fra en ResultSet.
	 */
	protected void loadData(ResultSet result) throws SQLException
	{
		ID = result.getLong("id");
		showID = result.getLong("show_id");
		seatID = result.getLong("sete_id");
		status = result.getInt("status");
		time = result.getTimestamp("tidspunkt");
		username = result.getString("username");
	}

	/**
	 *	Henter brukernavnet.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 *	Henter brukernavn-delen for beskrivelse på utstillingen/web osv.
	 */
	public String getUsernameDescription() {
		// A null username marks a change made on the web; otherwise the text is "av " followed by
		// the username.
		return (username == null) ? "på web" : "av " + username;
	}

	/**
	 *	Henter utstillings-ID.
	 */
	public long getShowID() {
		return showID;
	}

	/**
	 *	Henter sete-ID.
	 */
	public long getSeatID() {
		return seatID;
	}

	/**
	 *	Henter status.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 *	Henter tidspunkt.
	 */
	public Date getTime() {
		return time;
	}

	/**
	 *	@see DataObject#isChanged(DataObject)
	 */
	public boolean isChanged(DataObject other)
	{
		// Log entries are never updated, so no change is ever reported.
		return false;
	}

	/**
	 *	@see DataObject#update(DataObject)
	 */
	public void update(DataObject other)
	{

	}

	/**
	 *	@see DataObject#create(Object...)
	 */
	public void create(Object... args) throws DatabaseException
	{
		// args are show ID, seat ID, SeatStatus and username, in that order, and the status is
		// stored as the int from SoldSeat.mapStatus. Only ID is set on this object; the other
		// fields stay empty until it is loaded.
		ID = Database.execute("insert into sete_log (show_id, sete_id, status, username) values " +
				"(?, ?, ?, ?)", new Object[] { args[0], args[1], SoldSeat.mapStatus((SeatStatus)args[2]),
			args[3] });
	}

	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SeatLog seatLog = (SeatLog) o;

		return ID == seatLog.ID;
	}

	public int hashCode()
	{
		return (int) (ID ^ (ID >>> 32));
	}
}
