/*
 * Tests the week calendar model and the Swing calendar that draws it, using one week around
 * Wednesday 15 May 2024 that holds four activities. The model test checks which hour row and
 * weekday column each activity lands in. The component test sends synthetic mouse events at cell
 * centres and records the listener callbacks in order. Both tests build their data through week(),
 * so they see the same model contents.
 */
package com.dx.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ActivityCalendarTest {
	/**
	 * Minimal CalendarActivity with fixed start and end and a constant description; ScheduleTest
	 * subclasses it to give each activity its own description.
	 */
	static class Activity implements CalendarActivity {
		final Date start, end;

		Activity(Date start, Date end) {
			this.start = start;
			this.end = end;
		}

		public Date getActivityStart() {
			return start;
		}

		public Date getActivityEnd() {
			return end;
		}

		public String getActivityDescription() {
			return "Rigg";
		}
	}

	/**
	 * GregorianCalendar months are zero-based, so 4 is May; minutes are zero and the default time
	 * zone applies.
	 */
	static Date may(int day, int hour) {
		return new GregorianCalendar(2024, 4, day, hour, 0).getTime();
	}

	// Wednesday 15 May 2024 is in the week from Monday 13 to Sunday 19 May.
	private final Activity monday = new Activity(may(13, 10), may(13, 12));
	/**
	 * Runs past midnight into Monday 20 May, so its end lies outside the week shown.
	 */
	private final Activity sundayNight = new Activity(may(19, 23), may(20, 1));
	/**
	 * This one and the next lie wholly before and after the week, so the model must leave them
	 * out.
	 */
	private final Activity sundayBefore = new Activity(may(12, 8), may(12, 9));
	private final Activity mondayAfter = new Activity(may(20, 9), may(20, 10));

	/**
	 * Setting the date to Wednesday 13:00 picks the week. All four activities are handed over so
	 * the test can check that the out-of-week ones are dropped.
	 */
	private WeekCalendarModel week() {
		WeekCalendarModel model = new WeekCalendarModel();
		model.setDate(may(15, 13));
		model.setActivities(List.of(monday, sundayNight, sundayBefore, mondayAfter));
		return model;
	}

	@Test
	void weekModelPlacesActivitiesInTheirDayAndHourCells() {
		WeekCalendarModel model = week();
		// Rows are hours and columns are weekdays with Monday as 0. The 10:00 to 12:00 activity
		// fills rows 10 and 11 but not row 12, because it ends exactly at 12:00.
		assertEquals(List.of(monday), model.getActivites(10, 0));
		assertEquals(List.of(monday), model.getActivites(11, 0));
		assertEquals(List.of(), model.getActivites(12, 0));
		assertEquals(List.of(), model.getActivites(9, 0));
		// Sunday is column 6. The test expects isAnotherColumnEndRow to be true for the activity
		// that runs past midnight.
		assertEquals(List.of(sundayNight), model.getActivites(23, 6));
		assertTrue(model.isAnotherColumnEndRow(sundayNight, 6));

		// The week runs Monday to Sunday: the Sunday before and the Monday after are in no cell.
		Set<CalendarActivity> shown = new HashSet<CalendarActivity>();
		// Scans every cell into a set, so an activity spanning several cells counts once.
		for (int row = 0; row < model.getRowCount(); row++)
			for (int column = 0; column < model.getColumnCount(); column++)
				shown.addAll(model.getActivites(row, column));
		assertEquals(Set.of(monday, sundayNight), shown);
	}

	@Test
	void calendarSelectsAndOpensWhatIsUnderThePointer() throws Exception {
		List<String> events = new ArrayList<String>();
		// The component is built and driven on the event thread; events is read only after
		// invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> {
			WeekCalendarModel model = week();
			DXActivityCalendar calendar = new DXActivityCalendar(model);
			// doLayout must run after sizing, or getCellRect would not give the real cell geometry
			// for the clicks.
			calendar.setSize(700, calendar.getPreferredSize().height);
			calendar.doLayout();
			calendar.addActivityCalendarListener(new ActivityCalendarListener() {
				public void activitySelected(DXActivityCalendar source, CalendarActivity activity) {
					events.add("selected " + (activity == monday));
				}

				public void activityOpened(DXActivityCalendar source, CalendarActivity activity, int row, int column) {
					events.add("opened " + (activity == monday) + " " + row + " " + column);
				}
			});
			Rectangle activityCell = calendar.getCellRect(11, 0, false);
			Rectangle emptyCell = calendar.getCellRect(14, 3, false);
			// The press selects the Monday activity. The double click on the same cell opens it
			// with its row and column. The double click on an empty cell still opens, with an
			// activity other than Monday's. setSelectedActivity then fires a selection, and
			// removing the activity from the model fires one more selection of something else.
			click(calendar, activityCell, MouseEvent.MOUSE_PRESSED, 1);
			click(calendar, activityCell, MouseEvent.MOUSE_CLICKED, 2);
			click(calendar, emptyCell, MouseEvent.MOUSE_CLICKED, 2);
			calendar.setSelectedActivity(monday);
			model.removeActivity(monday);
		});
		assertEquals(List.of("selected true", "opened true 11 0", "opened false 14 3", "selected true", "selected false"), events);
	}

	private static void click(DXActivityCalendar calendar, Rectangle cell, int id, int count) {
		// Button 1 is down at the cell's centre with the given click count; dispatchEvent delivers
		// the event synchronously to the calendar's mouse listeners.
		calendar.dispatchEvent(new MouseEvent(calendar, id, 0, MouseEvent.BUTTON1_DOWN_MASK, (int) cell.getCenterX(), (int) cell.getCenterY(), count, false, MouseEvent.BUTTON1));
	}
}
