/*
 * Builds 24 hourly rows in the constructor and leaves columns and activities to subclasses. The
 * fire methods repaint all rows through fireRowsUpdated. The column methods change the view
 * columns of calendar directly, so they need calendar to be set, which DXActivityCalendar's
 * constructor does. Columns are found by model index, and removeColumn renumbers the rest to keep
 * view and model in step.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Model of a DXActivityCalendar: one row per hour of the day, the columns are the subclass's (days,
 * sals, vehicles). A cell's value is the list of activities getActivites gives for it.
 */
public abstract class DXActivityCalendarModel extends AbstractTableModel {
	/** The calendar showing this model; set when the calendar is made. */
	protected DXActivityCalendar calendar;
	/** The time of day each row starts and ends, on 1 January 1970; the last row ends at 23:59:59.999. */
	protected List<TimeEntry> rowTimeEntries = new ArrayList<TimeEntry>();

	public DXActivityCalendarModel() {
		for (int hour = 0; hour < 24; hour++) {
			// Row h runs from h:00 to (h+1):00; the last row ends just before midnight instead of
			// at 24:00.
			rowTimeEntries.add(new TimeEntry(time(hour, 0), hour < 23 ? time(hour + 1, 0) : time(23, 59, 59, 999)));
		}
	}

	private static Date time(int... fields) {
		// The default time zone applies. The fields are hour and minute, then optionally second
		// and millisecond, so either two or four values are given.
		Calendar cal = new GregorianCalendar(1970, Calendar.JANUARY, 1, fields[0], fields[1]);
		if (fields.length > 2) {
			cal.set(Calendar.SECOND, fields[2]);
			cal.set(Calendar.MILLISECOND, fields[3]);
		}
		return cal.getTime();
	}

	public abstract String getColumnDescription(int column);

	public abstract List<? extends CalendarActivity> getActivites(int row, int column);

	/** True when the activity starts before the column, so the column's first row continues it. */
	public abstract boolean isAnotherColumnStartRow(CalendarActivity activity, int column);

	/** True when the activity ends after the column, so the column's last row does not end it. */
	public abstract boolean isAnotherColumnEndRow(CalendarActivity activity, int column);

	public int getRowCount() {
		return rowTimeEntries.size();
	}

	public String getColumnName(int column) {
		return getColumnDescription(column);
	}

	public Object getValueAt(int row, int column) {
		return getActivites(row, column);
	}

	public void fireActivityAdded(CalendarActivity activity) {
		fireRowsUpdated();
	}

	public void fireActivityChanged(CalendarActivity activity) {
		fireRowsUpdated();
	}

	/** A removed activity that was selected is selected no more. */
	public void fireActivityRemoved(CalendarActivity activity) {
		// Cleared first, so listeners hear of the empty selection before the rows repaint; the
		// match uses equals.
		if (calendar != null && activity != null && activity.equals(calendar.selected)) {
			calendar.setSelectedActivity(null);
		}
		fireRowsUpdated();
	}

	/** Repaints every row without clearing the calendar's cell selection. */
	void fireRowsUpdated() {
		// With no rows there is no range to report.
		if (getRowCount() > 0) {
			fireTableRowsUpdated(0, getRowCount() - 1);
		}
	}

	/** Adds a calendar column for a model column that has just been added. */
	public void addColumn(int column) {
		// The new view column shows the given model column and is added at the right end.
		calendar.addColumn(new TableColumn(column));
	}

	/** Removes the calendar column of a model column; the columns after it move one place down. */
	public void removeColumn(int column) {
		// Looked up before renumbering, since afterwards another column could carry the removed
		// index. Example: with model columns 0 to 3 and column 1 removed, the view columns of 2
		// and 3 become 1 and 2.
		TableColumn removed = findColumn(column);
		if (removed != null) {
			calendar.removeColumn(removed);
		}
		for (int i = 0; i < calendar.getColumnCount(); i++) {
			TableColumn tableColumn = calendar.getColumnModel().getColumn(i);
			if (tableColumn.getModelIndex() > column) {
				tableColumn.setModelIndex(tableColumn.getModelIndex() - 1);
			}
		}
		calendar.repaint();
	}

	/** Refreshes a column's header and cells after the object behind it has changed. */
	public void changeColumn(int column) {
		TableColumn tableColumn = findColumn(column);
		if (tableColumn != null) {
			// The header text is read again through getColumnDescription.
			tableColumn.setHeaderValue(getColumnName(column));
			calendar.getTableHeader().repaint();
		}
		fireRowsUpdated();
	}

	/**
	 * The first view column that shows the model column, or null when none does.
	 */
	private TableColumn findColumn(int column) {
		for (int i = 0; i < calendar.getColumnCount(); i++) {
			if (calendar.getColumnModel().getColumn(i).getModelIndex() == column) {
				return calendar.getColumnModel().getColumn(i);
			}
		}
		return null;
	}

	/** One row's time span; only the time of day counts. */
	public static class TimeEntry {
		public final Date start;
		public final Date end;

		public TimeEntry(Date start, Date end) {
			this.start = start;
			this.end = end;
		}
	}
}
