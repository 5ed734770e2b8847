/*
 * Table model for one week that starts at midnight on the Monday stored in monday. Columns are
 * days and rows are hours, and time() works out each cell's range from monday. getActivites scans
 * the whole activity list for every cell. Each change to the list or to the week therefore goes
 * through a fire method so the view can update. setActivities copies the caller's entries into
 * this model's own list.
 */
package com.dx.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * One week, Monday to Sunday, of a list of activities: a column per day and a row per hour. An
 * activity is in every hour cell its span overlaps; one without length only in the hour it starts.
 */
public class WeekCalendarModel extends DXActivityCalendarModel {
	private final List<CalendarActivity> activities = new ArrayList<CalendarActivity>();
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance suits calls that all come from
	 * one thread.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("EEE d.M.");
	private Date monday;

	public WeekCalendarModel() {
		setDate(new Date());
	}

	/** Shows the week that holds the date. */
	public void setDate(Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 counts the days since Monday:
		// Monday (2) gives 0, Wednesday (4) gives 2 and Sunday (1) gives 6.
		cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		monday = cal.getTime();
		// The structure changes because the column headers show the dates.
		fireTableStructureChanged();
	}

	public void setActivities(List<? extends CalendarActivity> activities) {
		this.activities.clear();
		this.activities.addAll(activities);
		fireRowsUpdated();
	}

	public void addActivity(CalendarActivity activity) {
		activities.add(activity);
		fireActivityAdded(activity);
	}

	public void removeActivity(CalendarActivity activity) {
		activities.remove(activity);
		fireActivityRemoved(activity);
	}

	/** The column's day plus the given hours. */
	private Date time(int column, int hours) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(monday);
		cal.add(Calendar.DATE, column);
		// Row 0 is midnight of the column's day; for example, column 2 with 13 hours is Wednesday
		// at 13:00.
		cal.add(Calendar.HOUR_OF_DAY, hours);
		return cal.getTime();
	}

	public int getColumnCount() {
		return 7;
	}

	public String getColumnDescription(int column) {
		return format.format(time(column, 0));
	}

	public List<? extends CalendarActivity> getActivites(int row, int column) {
		long rowStart = time(column, row).getTime();
		long rowEnd = time(column, row + 1).getTime();
		List<CalendarActivity> matching = new ArrayList<CalendarActivity>();
		for (CalendarActivity activity : activities) {
			Date start = activity.getActivityStart();
			// An activity without a start is never shown in any cell.
			if (start == null) {
				continue;
			}
			long end = activity.getActivityEnd() == null ? start.getTime() : activity.getActivityEnd().getTime();
			// An activity with an end matches when it starts before the cell ends and ends after
			// the cell starts. Without an end, end equals start, so it matches only the cell that
			// holds its start. Example: 10:30 to 12:00 matches the 10 and 11 cells but not the 12
			// cell, because its end equals that cell's start.
			if (start.getTime() < rowEnd && (end > rowStart || start.getTime() >= rowStart)) {
				matching.add(activity);
			}
		}
		return matching;
	}

	public boolean isAnotherColumnStartRow(CalendarActivity activity, int column) {
		// True when the activity began before this column's midnight, so it carries over from an
		// earlier day.
		return activity.getActivityStart().getTime() < time(column, 0).getTime();
	}

	public boolean isAnotherColumnEndRow(CalendarActivity activity, int column) {
		// True when the activity ends after the next day's midnight; an end at exactly midnight
		// does not count.
		return activity.getActivityEnd() != null && activity.getActivityEnd().getTime() > time(column + 1, 0).getTime();
	}
}
