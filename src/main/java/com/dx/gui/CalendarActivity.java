/*
 * Start, end and description are all that the calendar views read from an activity.
 */
package com.dx.gui;

import java.util.Date;

/**
 * Something with a start and an end that the calendars, schedules and Gantt views can place in time.
 */
public interface CalendarActivity {
	Date getActivityStart();

	Date getActivityEnd();

	String getActivityDescription();
}
