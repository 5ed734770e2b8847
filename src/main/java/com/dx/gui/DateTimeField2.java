/*
 * Combines a DateField and a TimeField side by side and reads them as one instant: the day comes
 * from the date field, the clock time from the time field. A change event from either part is
 * passed on as a change of the whole. While setDate writes both parts, the setting flag holds
 * those events back, and one event fires afterwards if the combined value changed. Listeners get
 * this panel as the source.
 */
package com.dx.gui;

import com.dx.common.Util;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.JPanel;

/**
 * A date field and a time field read as one date and time.
 */
public class DateTimeField2 extends JPanel implements DateTimeInput {

	private final DateField dateField = new DateField();
	private final TimeField timeField = new TimeField();
	private final List<DateTimeListener> listeners = new ArrayList<DateTimeListener>();
	/**
	 * True only during setDate, so the two part updates do not fire two in-between events.
	 */
	private boolean setting;

	public DateTimeField2() {
		super(new BorderLayout(2, 0));
		add(dateField, BorderLayout.CENTER);
		add(timeField, BorderLayout.EAST);
		DateTimeListener partChanged = source -> {
			if (!setting) {
				fireDateTimeChanged();
			}
		};
		dateField.addDateTimeListener(partChanged);
		timeField.addDateTimeListener(partChanged);
	}

	/** The day of the date field at the time of the time field; null without a day. */
	public Date getDate() {
		Date date = dateField.getDate();
		Date time = timeField.getDate();
		// Without a time, the date field's value is returned unchanged.
		return date == null || time == null ? date : Util.merge(date, time);
	}

	public void setDate(Date date) {
		Date old = getDate();
		setting = true;
		try {
			dateField.setDate(date);
			// Both parts receive the full date. Each one shows only its own part but stores the
			// whole instant.
			timeField.setDate(date);
		} finally {
			// Reset in finally, so a throwing setter cannot leave part changes held back for good.
			setting = false;
		}
		// Compared through getDate, so setting the same instant again fires nothing.
		if (!Objects.equals(old, getDate())) {
			fireDateTimeChanged();
		}
	}

	public void setAllowNull(boolean allowNull) {
		dateField.setAllowNull(allowNull);
		timeField.setAllowNull(allowNull);
	}

	public void setShowButton(boolean show) {
		dateField.setShowButton(show);
	}

	public DateField getDateField() {
		return dateField;
	}

	public TimeField getTimeField() {
		return timeField;
	}

	public void addDateTimeListener(DateTimeListener listener) {
		listeners.add(listener);
	}

	public void removeDateTimeListener(DateTimeListener listener) {
		listeners.remove(listener);
	}

	private void fireDateTimeChanged() {
		for (DateTimeListener listener : new ArrayList<DateTimeListener>(listeners)) {
			listener.dateTimeChanged(this);
		}
	}
}
