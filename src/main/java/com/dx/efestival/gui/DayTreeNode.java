/*
 * Represents one calendar day as a parentless tree and calendar entry. It spans the day from start
 * (built with 00:00:00) to end (built with 23:59:59) and is labelled with the weekday, day and
 * month of start. It loads nothing from the database and never reports changes.
 */
package com.dx.efestival.gui;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DayTreeNode extends DataObject implements ActivityTreeNode, CalendarActivity {

	private Date start;
	private Date end;
	/**
	 * Formats as full weekday name, day number and full month name, in the default locale at the
	 * time this node is created.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("EEEE dd. MMMM");
	
	public DayTreeNode(Date d) {
		start = Util.merge(d, TextUtil.parseTime("00:00:00"));
		end = Util.merge(d, TextUtil.parseTime("23:59:59"));
	}
	
	public String getTreeName() {
		return dateFormat.format(start);
	}

	public String getTreeIconName() {
		return "calendar.png";
	}
	
	public Date getStartDateTime() {
		return start;
	}
	
	public Date getEndDateTime() {
		return end;
	}


	public void setParent(ActivityTreeNode p) {
	}

	public ActivityTreeNode getParent() {
		return null;
	}

	public Date getActivityStart() {
		return start;
	}

	public Date getActivityEnd() {
		return end;
	}

	public String getActivityDescription() {
		return dateFormat.format(start);
	}

	protected void loadData(ResultSet result) throws SQLException {
	}

	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {
	}
	
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof DayTreeNode)) return false;

		final DayTreeNode that = (DayTreeNode) o;

		// Equality and the hash code use start only, so two nodes for the same day are equal
		// whatever end holds.
		if (start != null ? !start.equals(that.start) : that.start != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (start != null ? start.hashCode() : 0);
	}
}
