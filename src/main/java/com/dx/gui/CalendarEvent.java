/*
 * A describable item with its own length in minutes, for placing in a calendar.
 */
package com.dx.gui;

/**
 * Something that can be put in a calendar with a length of its own, such as a film.
 */
public interface CalendarEvent {
	String getEventDescription();

	/** The length in minutes. */
	int getEventDuration();
}
