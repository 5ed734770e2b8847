/*
 * Callbacks from a DXActivityCalendar: activitySelected on a mouse press or on
 * setSelectedActivity, and activityOpened on a double click in a cell.
 */
package com.dx.gui;

public interface ActivityCalendarListener {
	/** The activity is null when an empty cell was selected. */
	void activitySelected(DXActivityCalendar source, CalendarActivity activity);

	/** A double click; the activity is null on an empty cell, column is the model column. */
	void activityOpened(DXActivityCalendar source, CalendarActivity activity, int row, int column);
}
