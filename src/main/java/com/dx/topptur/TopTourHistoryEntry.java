/*
 * Read-only row linking a show and an activity, loaded by the DataObject framework through
 * loadData. Equality and hashing use only the two ids, and the show name comes from the year of
 * the date. isChanged always reports no change and update does nothing.
 */
package com.dx.topptur;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TopTourHistoryEntry extends DataObject
{
	private String show, activity;
	private long showID, activityID;
	private Date dato;
	private GregorianCalendar cal = new GregorianCalendar();

	protected void loadData(ResultSet result) throws SQLException
	{
		show = result.getString("tittel");
		activity = result.getString("navn");
		showID = result.getLong("frs_id");
		activityID = result.getLong("id");
		dato = result.getDate("dato");
		// The calendar is set to the loaded date so getShow can read its year.
		cal.setTime(dato);
	}

	public boolean isChanged(DataObject object)
	{
		return false;
	}

	public void update(DataObject object)
	{
	}

	public String getShow()
	{
		// The year of dato fills %d in TOP_TOUR_NAME, so entries from the same year give the same
		// text regardless of the loaded title.
		return String.format(TopTourConstants.TOP_TOUR_NAME, cal.get(Calendar.YEAR));
	}

	public String getActivity()
	{
		return activity;
	}

	public Date getDato()
	{
		return dato;
	}

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof TopTourHistoryEntry)) return false;

		TopTourHistoryEntry that = (TopTourHistoryEntry) o;

		// Names and date are ignored; two entries with the same activity and show ids are equal.
		if (activityID != that.activityID) return false;
		if (showID != that.showID) return false;

		return true;
	}

	public int hashCode()
	{
		int result;
		// Folds each long id into an int by XOR with its high 32 bits, then combines the two with
		// factor 31, consistent with equals.
		result = (int) (showID ^ (showID >>> 32));
		result = 31 * result + (int) (activityID ^ (activityID >>> 32));
		return result;
	}
}
