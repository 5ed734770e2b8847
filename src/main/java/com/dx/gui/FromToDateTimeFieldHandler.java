/*
 * Listens to both fields. A new "from" value makes fromChanged move "to" by the stored distance
 * or, without one, pull "to" up to "from". A new "to" value measures the distance again while
 * handling is on, including right after fromChanged moves "to" itself. The handling flag gates
 * both listeners, so after stopHandling both fields can be set without one dragging the other.
 */
package com.dx.gui;

import java.util.Date;
import java.util.TimeZone;

/**
 * Keeps a "to" field at the same distance after (or before) a "from" field: when "from" takes a
 * new value, "to" moves with it. The distance is measured by reset() (and when handling starts
 * here) and again whenever "to" takes a new value. Without a distance, a "to" before a new "from"
 * is set to "from". Distances are in wall-clock time, so a daylight-saving change in between does
 * not move a date to the day before.
 */
public class FromToDateTimeFieldHandler {

	private final DateTimeInput from;
	private final DateTimeInput to;
	private boolean handling;
	/**
	 * Null when either field was empty at the last measurement.
	 */
	private Long distance;
	private final DateTimeListener fromListener = source -> fromChanged();
	private final DateTimeListener toListener = source -> {
		if (handling) {
			reset();
		}
	};

	/**
	 * Only pairs of the same kind can be built through the public constructors.
	 */
	public FromToDateTimeFieldHandler(DateTimeField2 from, DateTimeField2 to) {
		this((DateTimeInput) from, to);
	}

	public FromToDateTimeFieldHandler(DateField from, DateField to) {
		this((DateTimeInput) from, to);
	}

	private FromToDateTimeFieldHandler(DateTimeInput from, DateTimeInput to) {
		this.from = from;
		this.to = to;
		from.addDateTimeListener(fromListener);
		to.addDateTimeListener(toListener);
		reset();
		startHandling();
	}

	public void startHandling() {
		handling = true;
	}

	public void stopHandling() {
		handling = false;
	}

	/** Measures the distance between the fields as they are now. */
	public void reset() {
		Date f = from.getDate();
		Date t = to.getDate();
		// The difference of wall-clock milliseconds; for example, 9:00 to 10:30 on the same day
		// gives 5,400,000.
		distance = f == null || t == null ? null : wallClock(t) - wallClock(f);
	}

	public void cleanup() {
		stopHandling();
		from.removeDateTimeListener(fromListener);
		to.removeDateTimeListener(toListener);
	}

	private void fromChanged() {
		Date f = from.getDate();
		// An emptied "from" leaves "to" as it is.
		if (!handling || f == null) {
			return;
		}
		if (distance != null) {
			long wall = wallClock(f) + distance;
			// Converts the target wall-clock time back to an instant using the offset at that
			// time. "from" at 10:00 with a two-day distance across a spring-forward change lands
			// on 10:00, 47 real hours later.
			to.setDate(new Date(wall - TimeZone.getDefault().getOffset(wall)));
		} else {
			Date t = to.getDate();
			// Without a distance, "to" moves only when it lies before "from"; an empty "to" stays
			// empty.
			if (t != null && t.before(f)) {
				to.setDate(f);
			}
		}
	}

	private static long wallClock(Date date) {
		// getOffset includes any daylight-saving shift at that instant. In a zone at +1 in winter
		// and +2 in summer, 10:00 local on either side of the change gets the same wall-clock time
		// of day.
		return date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
	}
}
