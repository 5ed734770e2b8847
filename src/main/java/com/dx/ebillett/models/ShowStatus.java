/*
 * Holds the sale counters of one show, filled either from a Show object or from a query row. The
 * DataObject machinery compares and merges these counters through isChanged and update. Identity
 * rests on showID alone, so equals and hashCode let a freshly loaded status be matched to an
 * existing one, whose counters are then refreshed in place.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ShowStatus extends DataObject
{
	private long showID;
	private String title;
	private int sold;
	private int reserved;
	private int total;
	private int used;
	
	/**
	 * Copies the counters from the show; used stays 0 because no used count is taken from Show
	 * here.
	 */
	public ShowStatus(Show show)
	{
		showID = show.getShowID();
		title = show.getTittel();
		sold = show.getSolgt();
		reserved = show.getReservert();
		total = show.getTotalt();
	}
	
	public ShowStatus()
	{
	}
	
	protected void loadData(ResultSet result) throws SQLException
	{
		showID = result.getLong("frs_id");
		title = result.getString("tittel");
		
		// With no fsa_id the total is derived: for example, ant_solgt 10, ant_reservert 5 and
		// ledig 85 give total 100. Otherwise all three counts come straight from their own
		// columns.
		if (result.getObject("fsa_id") == null) {
			sold = result.getInt("ant_solgt");
			reserved = result.getInt("ant_reservert");
			int ledig = result.getInt("ledig");
			total = sold + ledig + reserved;
		}
		else {
			sold = result.getInt("solgt_antall");
			total = result.getInt("totalt_antall_for_salg");
			reserved = result.getInt("reservert_antall");
		}
		used = result.getInt("brukt");
		
	}

	public boolean isChanged(DataObject object)
	{
		ShowStatus that = (ShowStatus)object;
		// showID and title are left out, so only a change in the four counters counts as a change.
		return isChanged(new Object[] {sold, used, reserved, total}, new Object[] {that.sold, that.used, that.reserved, that.total});
	}
	
	public long getShowID()
	{
		return showID;
	}

	public String getTitle()
	{
		return title;
	}

	public int getSold()
	{
		return sold;
	}

	public int getReserved()
	{
		return reserved;
	}

	public int getTotal()
	{
		return total;
	}

	public int getUsed() 
	{
		return used;
	}

	public void update(DataObject object)
	{
		ShowStatus that = (ShowStatus)object;
		this.sold = that.sold;
		this.used = that.used;
		this.reserved = that.reserved;
		this.total = that.total;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}

		ShowStatus that = (ShowStatus)o;

		// Counters are ignored here, so two statuses for the same show are equal even when their
		// counts differ.
		if(showID != that.showID)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into 32 bits the same way Long.hashCode does, consistent with equals
		// using showID only.
		return (int)(showID ^ (showID >>> 32));
	}
	
	
}
