/*
 * Told when a Schedule's selected activity changes, old and new.
 */
package com.dx.gui;

public interface ScheduleSelectionListener {
	void activitySelected(Schedule source, CalendarActivity oldValue, CalendarActivity newValue);
}
