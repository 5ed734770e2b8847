/*
 * Holds one of two running tallies for a show, told apart by type: UTE is the summed antall of
 * used tickets and INNE the number of aktivitet_person rows on the show's activities. getCounters
 * loads both in one union query, increment and decrement change a count in memory only, and update
 * copies a reloaded count into an existing counter.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Show;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class FinishCounter extends DataObject {
	public static final int UTE = 1;
	public static final int INNE = 2;
	
	private int antall;
	private int type;
	
	/**
	 * Reads column 1 as the type and column 2 as the count, in the select order of getCounters;
	 * JDBC getInt gives 0 for SQL NULL, so a show with no used tickets gets a UTE count of 0.
	 */
	protected void loadData(ResultSet result) throws SQLException {
		type = result.getInt(1);
		antall = result.getInt(2);
	}

	/**
	 * Reports every compared object as changed.
	 */
	public boolean isChanged(DataObject object) {
		return true;
	}

	public void increment() {
		antall++;
	}

	@Override
	public void update(DataObject object) {
		// Copies only the count and keeps this counter's type, so the caller must pass a counter
		// of the same type.
		FinishCounter that = (FinishCounter) object;
		this.antall = that.antall;
	}

	public int getAntall() {
		return antall;
	}

	public int getType() {
		return type;
	}

	public static List<FinishCounter> getCounters(Show show,
			DataObjectContainer container) throws DatabaseException {
		// Yields two rows, one per type, since each half is an aggregate without grouping and the
		// type literals differ; the show ID fills both placeholders.
		return DataObject.load(FinishCounter.class, container,
				"select 1 as type, sum(antall) from ixshow_tickets where " +
						"show_id = ? and used " +
						"union " +
						"select 2, count(*) from aktivitet, aktivitet_person where " +
						"aktivitet.frs_id = ? and aktivitet.id = aktivitet_person.aktivitet_id" +
						" order by type",
				new Object[] {show.getShowID(), show.getShowID()});
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FinishCounter)) return false;
		FinishCounter that = (FinishCounter) o;
		if (this.type != that.type) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return type;
	}

	public void decrement() {
		antall--;
	}
}
