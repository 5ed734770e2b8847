/*
 * Holds the resolution and a reference date, both changeable, shared by the header and cell
 * renderers. getStart recomputes the span start on every call, and getX maps a time onto the span
 * in a straight line, so calls after setDate or setResolution see the new span at once.
 */
package com.dx.gui;

import com.dx.common.Util;

import java.util.Calendar;
import java.util.Date;

/**
 * The span of time a Gantt column shows: the day of the date, or the week (from Monday) that holds
 * it. The header and the cell renderers share one instance, so a change shows in both.
 */
public class GantRendererResolution {
	public enum Resolution {
		DAY, WEEK
	}

	private Resolution resolution;
	private Date date;

	public GantRendererResolution(Resolution resolution, Date date) {
		this.resolution = resolution;
		this.date = date;
	}

	public Resolution getResolution() {
		return resolution;
	}

	public void setResolution(Resolution resolution) {
		this.resolution = resolution;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/** Midnight at the start of the span. */
	public Date getStart() {
		Date start = Util.ensureDate(date);
		if (resolution == Resolution.WEEK) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(start);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and (d + 5) % 7 counts days since
			// Monday: Monday (2) gives 0, Sunday (1) gives 6.
			start = Util.add(start, Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		}
		return start;
	}

	/** The number of days in the span. */
	public int getDays() {
		return resolution == Resolution.WEEK ? 7 : 1;
	}

	/** The x of a time in a column of the given width; outside 0..width when outside the span. */
	public int getX(Date time, int width) {
		long start = getStart().getTime();
		long end = Util.add(getStart(), Calendar.DATE, getDays()).getTime();
		// Scaled in proportion to the span length: width 240 over a 24-hour day puts 06:00 at x
		// 60. getDays is at least 1, so the divisor is not zero.
		return (int) Math.round((time.getTime() - start) * (double) width / (end - start));
	}
}
