/*
 * One text field that handles either dates or times, chosen at construction. It keeps the last
 * accepted value in date and works out getDate from the current text on each call. commit runs on
 * Enter and on focus loss: it adopts that value, rewrites the text in the standard form and
 * notifies listeners when the value differs. setDate replaces the value directly. Listeners are
 * called with source, which the owning panel may set to itself.
 */
package com.dx.gui;

import com.dx.common.TextUtil;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.JTextField;

/**
 * The text field of DateField and TimeField. Shows its date as dd.MM.yyyy or its time as HH:mm
 * (TextUtil's formats) and reads what the user types in the same form, e.g. 1.6.2024 or 9:05.
 * getDate() follows the text while it reads as a date; text that does not is refused: getDate()
 * keeps the last value and Enter or leaving the field puts that value back in the text.
 */
class DateTextField extends JTextField implements DateTimeInput {

	private final boolean time;
	private final List<DateTimeListener> listeners = new ArrayList<DateTimeListener>();
	private Object source = this;
	private Date date;
	private boolean allowNull;

	DateTextField(boolean time) {
		// The column count sizes the field: 4 for times, 7 for dates.
		super(time ? 4 : 7);
		this.time = time;
		addActionListener(e -> commit());
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
	}

	void setSource(Object source) {
		this.source = source;
	}

	private String format(Date value) {
		return time ? TextUtil.formatTime(value) : TextUtil.formatDate(value);
	}

	/**
	 * The text must match the shape first, such as "9:05" or "1.6.2024". Anything else, including
	 * extra characters, gives null without calling TextUtil's parser.
	 */
	private Date parse(String text) {
		if (time) {
			return text.matches("\\d{1,2}:\\d{2}") ? TextUtil.parseTime(text) : null;
		}
		return text.matches("\\d{1,2}\\.\\d{1,2}\\.\\d{4}") ? TextUtil.parseDate(text) : null;
	}

	/**
	 * The value the text shows. While the text still shows the value last set, that value is
	 * returned whole (with its time of day, or its day for a time).
	 */
	public Date getDate() {
		String text = getText().trim();
		// Empty text means null only when allowed. Otherwise it fails the pattern and the last
		// value is kept.
		if (text.length() == 0 && allowNull) {
			return null;
		}
		Date parsed = parse(text);
		// Comparing formatted forms keeps the stored value while the text still shows it. A stored
		// 1.6.2024 14:30 shown as 1.6.2024 returns the stored date with its 14:30, not midnight.
		// Refused text falls back the same way.
		if (parsed == null || (date != null && format(date).equals(format(parsed)))) {
			// A copy is returned, so callers cannot alter the stored Date.
			return date == null ? null : new Date(date.getTime());
		}
		return parsed;
	}

	public void setDate(Date value) {
		Date old = date;
		// Copied so that later changes to the caller's Date do not reach the stored value.
		date = value == null ? null : new Date(value.getTime());
		setText(value == null ? "" : format(value));
		// Objects.equals compares instants, so setting the same date again fires nothing.
		if (!Objects.equals(old, date)) {
			fireDateTimeChanged();
		}
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	/** Takes the typed value, or puts the last value back when the text is refused. */
	void commit() {
		Date value = getDate();
		boolean changed = !Objects.equals(value, date);
		date = value;
		String shown = value == null ? "" : format(value);
		// setText runs only when needed, so text already in the standard form raises no document
		// event for the change trackers listening on it.
		if (!shown.equals(getText())) {
			setText(shown);
		}
		if (changed) {
			fireDateTimeChanged();
		}
	}

	public void addDateTimeListener(DateTimeListener listener) {
		listeners.add(listener);
	}

	public void removeDateTimeListener(DateTimeListener listener) {
		listeners.remove(listener);
	}

	private void fireDateTimeChanged() {
		// Iterates over a copy, so a listener may add or remove listeners during its callback.
		for (DateTimeListener listener : new ArrayList<DateTimeListener>(listeners)) {
			listener.dateTimeChanged(source);
		}
	}
}
