/*
 * The date names the day whose events changed, and source is the producer.
 */
package com.dx.gui;

import java.util.Date;

/**
 * Told by a CalendarEventProducer that the events of a day have changed.
 */
public interface CalendarEventListener {
	void eventChanged(Object source, Date date);
}
