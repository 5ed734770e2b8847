package com.dx.ebillett.models;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *	Modell som representerer en billettnummer-oppføring i scannerdatabasen.
 */
public class ScannerEntry extends DataObject
{
	private long ticket_id; // Billettnummer.
	private boolean used; // Indiker om oppføringen er brukt.
	private long id; // Webtjenestens Id.

	protected void loadData(ResultSet result) throws SQLException
	{
		// Columns are read by position, in the order ticket number, web service ID, used flag.
		ticket_id = result.getLong(1);
		id = result.getLong(2);
		used = result.getBoolean(3);
	}

	public boolean isChanged(DataObject other)
	{
		return false;
	}

	public void update(DataObject other)
	{

	}

	/**
	 * Equality and hashCode use only ticket_id, so all entries whose ticket_id is 0 match each
	 * other.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ScannerEntry that = (ScannerEntry) o;

		return ticket_id == that.ticket_id;
	}

	/**
	 *	Henter Id'en til oppføringen. Man bruker enten billettnummeret, dersom det
	 *	er satt, ellers bruker man webtjenestens Id.
	 */
	public String getID()
	{
		// A ticket_id of 0 means unset, and the web service ID is shown instead, filled with '0'
		// to width 9.
		return TextUtil.format((ticket_id == 0) ? id : ticket_id, '0', 9);
	}

	public int hashCode()
	{
		return (int) (ticket_id ^ (ticket_id >>> 32));
	}

	public void println(PrintStream output)
	{
		output.println(TextUtil.format((ticket_id == 0) ? id : ticket_id, '0', 9)
			+ TextUtil.format(used ? 1L : 0L, ' ', 12));

	}

}
