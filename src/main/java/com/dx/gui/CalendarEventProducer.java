/*
 * A DXCalendar asks hasEvent for each day it may mark and getColor for the mark's colour, and
 * registers a listener to hear of changed days.
 */
package com.dx.gui;

import java.awt.Color;
import java.util.Date;

/**
 * Tells a DXCalendar which days have events and in which colour to mark them. The days asked for are
 * at midnight.
 */
public interface CalendarEventProducer {
	void addCalendarCacheListener(CalendarEventListener listener);

	void removeCalendarCacheListener(CalendarEventListener listener);

	boolean hasEvent(Date date);

	/** Null for the default mark colour. */
	Color getColor(Date date);
}
