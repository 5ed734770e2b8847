/*
 * Tests dragging activity bars between two Schedule views stacked in one panel and joined by a
 * ScheduleGroup that shares one selection. Each model records the drops it receives as text, and
 * the group listener records selection changes. The mouse coordinates follow the pixel geometry
 * stated in the comment before the test.
 */
package com.dx.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dx.common.Util;

import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ScheduleTest {
	/**
	 * Two rows, of which only row 0 has activities and row 1 returns null. Editing is on so bars
	 * can be dragged. A drop time equal to Util.getTime("11:30") is written as "11:30".
	 */
	static class Model extends AbstractScheduleModel {
		final List<CalendarActivity> row0 = new ArrayList<CalendarActivity>();
		final List<String> drops = new ArrayList<String>();

		public String[] getRows() {
			return new String[] { "Sal 1", "Sal 2" };
		}

		public List<CalendarActivity> getActivities(int row) {
			return row == 0 ? row0 : null;
		}

		public String getDescription() {
			return "fre 17. mai";
		}

		public boolean isEditable() {
			return true;
		}

		public void activityDropped(CalendarActivity activity, int row, Date time) {
			drops.add(activity.getActivityDescription() + " row " + row + " at " + (time.equals(Util.getTime("11:30")) ? "11:30" : time));
		}
	}

	/**
	 * Starts at the given hour on 17 May 2024 and lasts the given minutes; the anonymous subclass
	 * gives it its own description.
	 */
	static CalendarActivity show(String name, int hour, int minutes) {
		Date start = new GregorianCalendar(2024, 4, 17, hour, 0).getTime();
		Date end = Util.add(start, java.util.Calendar.MINUTE, minutes);
		return new ActivityCalendarTest.Activity(start, end) {
			public String getActivityDescription() {
				return name;
			}
		};
	}

	/**
	 * Button 1 is down with click count 1; dispatchEvent delivers the event synchronously.
	 */
	private static void mouse(Schedule schedule, int id, int x, int y) {
		schedule.dispatchEvent(new MouseEvent(schedule, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	// The schedules below start at 08:00: after a 120-pixel column of row names there is one pixel a
	// minute, and the rows are 24 pixels high under a 20-pixel header.
	@Test
	void draggingABarHandsTheNewRowAndStartToTheModelItIsDroppedOn() throws Exception {
		Model day1 = new Model();
		Model day2 = new Model();
		CalendarActivity concert = show("Konsert", 10, 90);
		CalendarActivity rigg = show("Rigg", 14, 60);
		day1.row0.add(concert);
		day2.row0.add(rigg);
		List<String> selections = new ArrayList<String>();
		ScheduleGroup group = new ScheduleGroup();
		SwingUtilities.invokeAndWait(() -> {
			Schedule schedule1 = new Schedule(day1);
			Schedule schedule2 = new Schedule(day2);
			JPanel panel = new JPanel(new GridLayout(2, 1, 0, 0));
			panel.add(schedule1);
			panel.add(schedule2);
			for (Schedule schedule : List.of(schedule1, schedule2)) {
				// Both schedules run from 08:00 to 00:00.
				schedule.setFromTo(Util.getTime("08:00"), Util.getTime("00:00"));
				group.add(schedule);
			}
			group.addSelectionListener((source, oldValue, newValue) -> selections.add(oldValue + " -> " + newValue.getActivityDescription()));
			// Twice the preferred height lets GridLayout give each schedule its full height, with
			// the second directly below the first.
			panel.setSize(1100, 2 * schedule1.getPreferredSize().height);
			panel.doLayout();

			// Grabbed 10 minutes into the bar (10:10) and let go 92 pixels right and a row down.
			mouse(schedule1, MouseEvent.MOUSE_PRESSED, 250, 30);
			mouse(schedule1, MouseEvent.MOUSE_DRAGGED, 300, 40);
			mouse(schedule1, MouseEvent.MOUSE_RELEASED, 342, 54);
			// A click without moving drops nothing.
			mouse(schedule1, MouseEvent.MOUSE_PRESSED, 250, 30);
			mouse(schedule1, MouseEvent.MOUSE_RELEASED, 250, 30);
			// Let go on the other day's schedule, in its first row.
			mouse(schedule1, MouseEvent.MOUSE_PRESSED, 250, 30);
			// A y past schedule1's height is 30 pixels into schedule2, its row 0, so the drop goes
			// to the second day's model.
			mouse(schedule1, MouseEvent.MOUSE_RELEASED, 342, schedule1.getHeight() + 30);

			// Replaces the group's selection; the listener receives the previous activity.
			schedule2.setSelected(rigg, true);
		});
		assertEquals(List.of("Konsert row 1 at 11:30"), day1.drops);
		assertEquals(List.of("Konsert row 0 at 11:30"), day2.drops);
		assertSame(rigg, group.getSelectedActivity());
		// The old value is printed with its toString, which is why the expected text is built from
		// the object itself.
		assertEquals(List.of("null -> Konsert", concert + " -> Rigg"), selections);
	}
}
