/*
 * Gathers a person's conflicts for a period from two queries, activity assignments and busy
 * periods, into one list of CalendarActivity. getPeriod takes such a list and finds the longest
 * stretch of an activity that none of its entries covers. Both are static; the private constructor
 * keeps the class from being created.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonBusy;
import com.dx.gui.CalendarActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Checks used when persons are put on activities: what else the person is doing in a period (other
 * activities, and periods marked busy in person_tilgjengelig), and which part of an activity is
 * still free. Periods that only touch (one ends when the other starts) do not overlap.
 */
public class ActivityAddSupport {

	/** The outcome of a check: fine, fine after a look (warning), or not possible. */
	public enum Status {
		OK, WARN, ERR
	}

	/** A free part of an activity. */
	public static class Period {
		public final Date from;
		public final Date to;

		public Period(Date from, Date to) {
			this.from = from;
			this.to = to;
		}
	}

	private ActivityAddSupport() {
	}

	/** The person's other activities and busy periods during the activity. */
	public static List<CalendarActivity> getOverlappingActivities(Person person, Activity activity) {
		// Passes the activity's own id as the one to skip, so the person's existing place on it is
		// not counted as a conflict.
		return getOverlapping(person, activity.getTidFra(), activity.getTidTil(), activity.getId());
	}

	/** The person's activities and busy periods between from and to. */
	public static List<CalendarActivity> getOverlappingActivities(Person person, Date from, Date to) {
		// Uses -1 as the activity to skip, so every assignment in the period is returned unless
		// some activity has that id.
		return getOverlapping(person, from, to, -1);
	}

	/**
	 * Null (after telling the user) when the database can not be read.
	 */
	private static List<CalendarActivity> getOverlapping(Person person, Date from, Date to, long exceptActivityID) {
		// Without a full period there is nothing to compare, so an empty list, not null, is
		// returned.
		if (from == null || to == null) {
			return new ArrayList<CalendarActivity>();
		}
		Timestamp start = new Timestamp(from.getTime());
		Timestamp end = new Timestamp(to.getTime());
		try {
			ArrayList<CalendarActivity> list = new ArrayList<CalendarActivity>();
			// Overlap means starting before the end and ending after the start, both strict:
			// 10:00–12:00 is not returned against 12:00–14:00, but 11:00–13:00 is.
			list.addAll(DataObject.load(ActivityPerson.class, ActivityPerson.DEFAULT_SQL
					+ " and ape.person_id = ? and ape.aktivitet_id <> ? and ape.tid_fra < ? and ape.tid_til > ? order by ape.tid_fra",
					person.getPartnerID(), person.getId(), exceptActivityID, end, start));
			list.addAll(DataObject.load(PersonBusy.class,
					"select * from person_tilgjengelig where person_id = ? and status = 'opptatt' and fra < ? and til > ? order by fra",
					person.getId(), end, start));
			// Assignments come first and busy periods after them, each sorted by its own start;
			// the combined list is not sorted again.
			return list;
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
			// Callers must tell this null apart from an empty list, which means no conflicts.
			return null;
		}
	}

	/**
	 * The longest part of the activity that none of the overlapping periods covers, or null when
	 * they cover all of it.
	 */
	public static Period getPeriod(List<CalendarActivity> overlapping, Activity activity) {
		long start = activity.getTidFra().getTime();
		long end = activity.getTidTil().getTime();
		List<long[]> busy = new ArrayList<long[]>();
		for (CalendarActivity calendarActivity : overlapping) {
			busy.add(new long[] { calendarActivity.getActivityStart().getTime(), calendarActivity.getActivityEnd().getTime() });
		}
		// Sorting by start lets one pass track free, the earliest time not yet covered by any
		// earlier period.
		busy.sort((a, b) -> Long.compare(a[0], b[0]));
		long bestFrom = 0, bestTo = 0, free = start;
		for (long[] period : busy) {
			// A gap exists when the next period starts after free, and its end is cut at the
			// activity's end. Example: activity 10–18, busy 12–14 and 13–15. The first period
			// gives the gap 10–12 (2h), and free becomes 14, then 15. The tail 15–18 (3h) then
			// wins.
			if (period[0] > free && Math.min(period[0], end) - free > bestTo - bestFrom) {
				bestFrom = free;
				bestTo = Math.min(period[0], end);
			}
			// max keeps free from moving back when a period lies inside an earlier, longer one.
			free = Math.max(free, period[1]);
		}
		// The stretch after the last busy period counts too; with no busy periods at all, the
		// whole activity is the result.
		if (end > free && end - free > bestTo - bestFrom) {
			bestFrom = free;
			bestTo = end;
		}
		// The comparisons are strict, so when two gaps are equally long the earlier one is kept; a
		// fully covered activity leaves both bounds at 0 and gives null.
		return bestTo > bestFrom ? new Period(new Date(bestFrom), new Date(bestTo)) : null;
	}
}
