/*
 * Keeps several DXCalendar panels on consecutive months with one shared date. The group listens to
 * every calendar. When one reports a change, align() moves the others with show(), which does not
 * notify, so no feedback loop arises; then the group's own listeners are told. setDate routes the
 * day to a calendar showing its month, and that calendar's notification comes back through
 * calendarChanged.
 */
package com.dx.gui;

import com.dx.common.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Month calendars shown one after another: each shows the month after the one before it, and one
 * day is selected across them all. A day picked or a month navigated in any of them moves the rest
 * along, and the group's listeners hear of it.
 */
public class DXCalendarGroup implements DXCalendarListener {
	private final List<DXCalendar> calendars;
	private final List<DXCalendarListener> listeners = new ArrayList<DXCalendarListener>();
	private Date date;

	public DXCalendarGroup(List<DXCalendar> calendars) {
		// The list is copied; at least one calendar is needed, since the constructor reads the
		// first.
		this.calendars = new ArrayList<DXCalendar>(calendars);
		for (DXCalendar calendar : calendars) {
			calendar.addCalendarListener(this);
		}
		// At first the first calendar leads and the rest follow it one month apart.
		align(0, calendars.get(0).getDate());
	}

	public Date getDate() {
		return date;
	}

	/** Selects the day in the calendar that shows its month, or else in the first one. */
	public void setDate(Date date) {
		Date day = Util.ensureDate(date);
		for (DXCalendar calendar : calendars) {
			if (sameMonth(calendar.getDate(), day)) {
				calendar.setDate(day);
				return;
			}
		}
		// When no calendar shows that month, the first one takes the day, and its notification
		// realigns the rest after it.
		calendars.get(0).setDate(day);
	}

	public void addCalendarListener(DXCalendarListener listener) {
		listeners.add(listener);
	}

	public void calendarChanged(DXCalendar source, Date date, boolean navigation) {
		// Example: with three calendars, a click on 15 March in the second (index 1) makes the
		// first show February and the third show April.
		align(calendars.indexOf(source), date);
		for (DXCalendarListener listener : new ArrayList<DXCalendarListener>(listeners)) {
			listener.calendarChanged(source, date, navigation);
		}
	}

	/** The calendar at index holds the date; the others show the months before and after it. */
	private void align(int index, Date date) {
		this.date = date;
		for (int i = 0; i < calendars.size(); i++) {
			if (i != index) {
				calendars.get(i).show(Util.add(date, Calendar.MONTH, i - index), false);
			}
		}
	}

	private static boolean sameMonth(Date a, Date b) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.MONTH) == cb.get(Calendar.MONTH);
	}
}
