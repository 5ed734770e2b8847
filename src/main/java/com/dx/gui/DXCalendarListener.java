/*
 * Callback that DXCalendar and DXCalendarGroup use to report a new selected day.
 */
package com.dx.gui;

import java.util.Date;

public interface DXCalendarListener {
	/**
	 * The selected day changed, by a click or setDate (navigation false) or by the month arrows
	 * (navigation true).
	 */
	void calendarChanged(DXCalendar source, Date date, boolean navigation);
}
