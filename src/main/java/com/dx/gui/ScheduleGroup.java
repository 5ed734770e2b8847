/*
 * Keeps one activity selection across several Schedules. Each added schedule reports its
 * selections to the group, which records that schedule as owner, clears all the others and
 * forwards the event to the group's own listeners.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedules sharing one selection: selecting an activity in one clears the selection of the others.
 */
public class ScheduleGroup implements ScheduleSelectionListener {
	private final List<Schedule> schedules = new ArrayList<Schedule>();
	private final List<ScheduleSelectionListener> listeners = new ArrayList<ScheduleSelectionListener>();
	private Schedule owner;
	private CalendarActivity selected;

	public void add(Schedule schedule) {
		schedules.add(schedule);
		schedule.addSelectionListener(this);
	}

	public void addSelectionListener(ScheduleSelectionListener listener) {
		listeners.add(listener);
	}

	public CalendarActivity getSelectedActivity() {
		return selected;
	}

	public void activitySelected(Schedule source, CalendarActivity oldValue, CalendarActivity newValue) {
		// A null from a schedule that does not own the selection is the echo of the clearing
		// below, so it is dropped.
		if (newValue == null && source != owner) {
			return;
		}
		CalendarActivity old = selected;
		// Only a real selection makes its schedule the owner; deselecting leaves no owner.
		owner = newValue == null ? null : source;
		selected = newValue;
		for (Schedule schedule : schedules) {
			if (schedule != source) {
				schedule.setSelected(null, true);
			}
		}
		// Listeners get the group's previous activity as oldValue, which can come from another
		// schedule. The copy lets a listener add listeners while it is being notified.
		for (ScheduleSelectionListener listener : new ArrayList<ScheduleSelectionListener>(listeners)) {
			listener.activitySelected(source, old, newValue);
		}
	}
}
