/*
 * Supplies a schedule's rows, activities, title and edit rules through abstract methods, and tells
 * every Schedule registered with addSchedule when they change. All three fire methods end in
 * fireChanged, which passes each schedule the removed activity, or null for an addition or a
 * change.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Model of a Schedule: named rows, each holding activities placed along the time of one day.
 */
public abstract class AbstractScheduleModel {
	/**
	 * Filled by addSchedule; fireChanged walks it in the order the schedules were added.
	 */
	private final List<Schedule> schedules = new ArrayList<Schedule>();

	/** The row names, top to bottom. */
	public abstract String[] getRows();

	/** The activities of a row, or null for none. */
	public abstract List<CalendarActivity> getActivities(int row);

	/** The schedule's title, such as its day. */
	public abstract String getDescription();

	/** Whether activities may be dragged and dropped here. */
	public abstract boolean isEditable();

	/** An activity was dropped in the row at the time of day (on 1 January 1970). */
	public abstract void activityDropped(CalendarActivity activity, int row, Date time);

	void addSchedule(Schedule schedule) {
		schedules.add(schedule);
	}

	public void fireActivityAdded(int row, CalendarActivity activity) {
		fireChanged(null);
	}

	public void fireActivityChanged(int row, CalendarActivity activity) {
		fireChanged(null);
	}

	/** A null activity means the row was emptied. */
	public void fireActivityRemoved(int row, CalendarActivity activity) {
		fireChanged(activity);
	}

	private void fireChanged(CalendarActivity removed) {
		for (Schedule schedule : schedules) {
			schedule.modelChanged(removed);
		}
	}
}
