/*
 * Tests a group of month calendars that show following months and share one selected day. The
 * group listener logs which calendar fired, whether its date equals the group's date, and the
 * navigation flag. The expected log at the end pins down both the order and the source of each
 * notification.
 */
package com.dx.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DXCalendarGroupTest {
	/**
	 * Takes a one-based month and shifts it for GregorianCalendar's zero-based months.
	 */
	static Date date(int month, int day) {
		return new GregorianCalendar(2024, month - 1, day).getTime();
	}

	@Test
	void calendarsShowFollowingMonthsAndShareOneSelectedDay() throws Exception {
		List<String> changes = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			DXCalendar first = new DXCalendar(true);
			DXCalendar second = new DXCalendar();
			DXCalendarGroup group = new DXCalendarGroup(List.of(first, second));
			group.addCalendarListener((source, date, navigation) -> changes.add((source == first ? "first " : "second ") + date.equals(group.getDate()) + " " + navigation));

			// The second calendar shows the same day of the next month.
			group.setDate(date(5, 15));
			assertEquals(date(5, 15), first.getDate());
			assertEquals(date(6, 15), second.getDate());

			// A day in the second calendar's month is selected there and the months stay.
			group.setDate(date(6, 3));
			// The first calendar moves to the same day a month earlier, keeping its month.
			assertEquals(date(5, 3), first.getDate());
			assertEquals(date(6, 3), group.getDate());

			// The arrow moves the selected day a month on, and the second calendar along.
			findButton(first, ">").doClick();
			assertEquals(date(6, 3), group.getDate());
			assertEquals(date(7, 3), second.getDate());
		});
		// One notification per step: from the first calendar for the initial date, from the second
		// for the day in its month, and from the first with navigation true for the arrow.
		assertEquals(List.of("first true false", "second true false", "first true true"), changes);
	}

	/**
	 * Depth-first search for a button with exactly this text. It only descends into JPanels and
	 * returns null when nothing matches.
	 */
	private static AbstractButton findButton(Component component, String text) {
		if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
			return (AbstractButton) component;
		}
		if (component instanceof JPanel) {
			for (Component child : ((JPanel) component).getComponents()) {
				AbstractButton button = findButton(child, text);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}
}
