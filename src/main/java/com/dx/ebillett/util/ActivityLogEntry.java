package com.dx.ebillett.util;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Represents a row in the aktivitets_log table
 *
 */
public class ActivityLogEntry extends DataObject {

	private long id;
	private String user;
	private Date time;
	private String description;

	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		user = result.getString("bruker");
		time = result.getTimestamp("tidspunkt");
		description = result.getString("beskrivelse");
	}

	/**
	 * Get the user
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Get the time
	 * @return the time
	 */
	public Date getTime() {
		return time;
	}

	/**
	 * Get the description of the action
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Log rows are treated as unchanging, so they are never reported as changed and update does
	 * nothing.
	 */
	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {
	}

	/**
	 * Equality and hash use only id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ActivityLogEntry entry = (ActivityLogEntry) o;

		if (id != entry.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int; id 4294967301 (2^32+5) gives 5 ^ 1 = 4.
		return (int) (id ^ (id >>> 32));
	}
}
