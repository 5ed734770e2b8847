/*
 * An immutable pair carried in the copyShow list. CopyShowPanel stores the date alone in date, and
 * the date merged with the time in start.
 */
package com.dx.ebillett.backend;

import java.io.Serializable;
import java.util.Date;

/** One copy of a show (BackendRemoteInterface.copyShow): the new date and start time. */
public class CopyShowEntry implements Serializable {
	private final Date date;
	private final Date start;

	public CopyShowEntry(Date date, Date start) {
		this.date = date;
		this.start = start;
	}

	public Date getDate() {
		return date;
	}

	public Date getStart() {
		return start;
	}
}
