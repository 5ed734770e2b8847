/*
 * Caches the partner's shows by calendar month and indexes them by day, loading a month from the
 * ixshow table the first time any of its days is asked for. It answers calendar queries about
 * which days have shows, coloured red. It also forwards show added, removed and changed events
 * from InternalModel to its own listeners, moving a show to another day bucket when its date
 * changes. Month and day keys are computed through one shared GregorianCalendar under its lock,
 * and disconnect drops all cached months.
 */
package com.dx.ebillett.backend.models;

import com.dx.common.ExceptionHandler;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;
import com.dx.gui.CalendarEventListener;
import com.dx.gui.CalendarEventProducer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ShowCache implements CalendarEventProducer, ShowListener, ConnectionListener {

	private static ShowCache instance;

	/**
	 * Maps each month to its Entry. A missing key means the month has not been loaded yet, so
	 * lookups load it.
	 */
	private HashMap<MonthKey, Entry> months = new HashMap<MonthKey, Entry>();
	/**
	 * Shared by every MonthKey and DayKey constructor, each of which locks it while setting the
	 * time and reading fields.
	 */
	private GregorianCalendar calendar = new GregorianCalendar();
	private ArrayList<ShowListener> listeners = new ArrayList<ShowListener>();
	private ArrayList<CalendarEventListener> calendarEventListeners = new ArrayList<CalendarEventListener>();

	/**
	 * Registers with Connection for disconnect and with InternalModel for show events. Nothing is
	 * loaded until a date is requested.
	 */
	private ShowCache() {
		Connection.getInstance().addConnectionListener(this);
		InternalModel.getInstance().addShowListener(this);
	}

	public static ShowCache getInstance() {
		if (instance == null) {
			instance = new ShowCache();
		}

		return instance;
	}

	public void addShowListener(ShowListener listener) {
		this.listeners.add(listener);
	}

	public void removeShowListener(ShowListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Listeners receive a null partner; the removed and changed variants below do the same.
	 */
	private void fireShowAdded(Show show) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).showAdded(null, show);
		}
	}

	private void fireShowRemoved(Show show) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).showRemoved(null, show);
		}
	}

	public void fireShowChanged(Show show) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).showChanged(null, show);
		}
	}

	public void addCalendarCacheListener(CalendarEventListener listener) {
		this.calendarEventListeners.add(listener);
	}

	public void removeCalendarCacheListener(CalendarEventListener listener) {
		this.calendarEventListeners.remove(listener);
	}

	private void fireEventsChanged(Date date) {
		for (int i = 0; i < calendarEventListeners.size(); i++) {
			calendarEventListeners.get(i).eventChanged(this, date);
		}
	}

	/**
	 * Loads the month on first use. Returns null when the day has no shows.
	 */
	public List<Show> getShows(Date date) {
		MonthKey key = new MonthKey(date);
		Entry entry = months.get(key);

		if (entry == null) {
			entry = load(key);
		}

		return entry.get(new DayKey(date));
	}

	/**
	 * Builds the day index for one month and caches it. It then fires one calendar change per
	 * loaded show, so a day with three shows is announced three times.
	 */
	private Entry load(MonthKey key) {
		HashMap<DayKey, List<Show>> showsByDay = new HashMap<DayKey,  List<Show>>();
		List<Show> list = loadList(key);

		// A failed query gives null. In that case an empty Entry is returned but not cached, so
		// the next request for that month queries again.
		if (list == null) {
			return new Entry(showsByDay);
		}

		for (int i = 0; i < list.size(); i++) {
			Show show = list.get(i);
			putShow(showsByDay, show);
		}

		Entry entry = new Entry(showsByDay);
		months.put(key, entry);

		for (int i = 0; i < list.size(); i++) {
			Show show = list.get(i);
			fireEventsChanged(show.getDato());
		}

		return entry;
	}

	/**
	 * Database errors are shown through MainFrame rather than thrown.
	 */
	public void sync() {
		try {
			InternalModel.getInstance().reloadShows(Connection.getInstance().getPartner());
		} catch (DatabaseException e) {
			MainFrame.showError(e);
		}
	}

	private void putShow(HashMap<DayKey, List<Show>> showsByDay, Show show) {
		DayKey day = new DayKey(show.getDato());
		List<Show> list = showsByDay.get(day);
		if (list == null) {
			list = new ArrayList<Show>();
			showsByDay.put(day, list);
		}

		list.add(show);
	}

	/**
	 * Selects the partner's shows whose date formats to the same two-digit month and year. A
	 * database error is handled and null is returned.
	 */
	private List<Show> loadList(MonthKey key) {

		try {
			// Calendar months run from 0, so month index 2 becomes 3. It is formatted with '0' to
			// width 2 so that, followed by a dot and the year, it lines up with date_format's
			// '%m.%Y'.
			String monthString = TextUtil.format(key.month + 1, '0', 2);
			String date = new StringBuffer().append(monthString).append(".").append(key.year).toString();

			return DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.p_id = ?  and date_format(ixshow.dato, '%m.%Y') = ?",
					new Object[] {Connection.getInstance().getPartner().getPartnerID(), date});
		} catch (DatabaseException e) {
			ExceptionHandler.handle(e);
			return null;
		}
	}

	/**
	 * Returns false while disconnected, without touching the cache. Otherwise it loads the month
	 * if needed and checks that day's list.
	 */
	public boolean hasEvent(Date date) {
		if (!Connection.getInstance().isConnected()) {
			return false;
		}

		MonthKey key = new MonthKey(date);
		Entry entry = months.get(key);

		if (entry == null) {
			entry = load(key);
		}

		List<Show> list = entry.get(new DayKey(date));

		return list != null && list.size() > 0;
	}

	public Color getColor(Date date) {
		return hasEvent(date) ? Color.red : null;
	}

	/**
	 * Adds the show under its date's day, creating the month Entry or the day list as needed. If
	 * the month was not loaded yet, the new Entry holds only this show, and later lookups for that
	 * month use it instead of querying.
	 */
	public void showAdded(Partner partner, Show show) {
		MonthKey key = new MonthKey(show.getDato());
		Entry entry = months.get(key);

		if (entry == null) {
			HashMap<DayKey, List<Show>> showsByDay = new HashMap<DayKey, List<Show>>();
			showsByDay.put(new DayKey(show.getDato()), new ArrayList<Show>(Arrays.asList(new Show[] {show})));
			entry = new Entry(showsByDay);
			months.put(key, entry);
		} else {
			List<Show> list = entry.shows.get(new DayKey(show.getDato()));
			if (list == null) {
				entry.shows.put(new DayKey(show.getDato()), new ArrayList<Show>(Arrays.asList(new Show[] {show})));
			} else {
				list.add(show);
			}
		}

		fireShowAdded(show);
	}

	/**
	 * Listeners are told only when the day list exists; list.remove relies on Show.equals.
	 */
	public void showRemoved(Partner partner, Show show) {
		MonthKey key = new MonthKey(show.getDato());
		Entry entry = months.get(key);

		if (entry != null) {
			List<Show> list = entry.shows.get(new DayKey(show.getDato()));

			if (list != null) {
				list.remove(show);
				fireShowRemoved(show);
			}
		}
	}

	/**
	 * If the show is still found under its current date, only a change is fired. Otherwise its
	 * date has moved: the old day bucket is located across all cached months, the show is removed
	 * there and a removal is fired, then it is added under the new date and an addition is fired.
	 * A show found nowhere produces no event.
	 */
	public void showChanged(Partner partner, Show show) {
		if (!containsShow(show)) {
			DayKey oldKey = findAndRemove(show);

			if (oldKey != null) {
				Entry entry = months.get(new MonthKey(oldKey));
				entry.shows.get(oldKey).remove(show);
				fireShowRemoved(show);

				MonthKey newMonthKey = new MonthKey(show.getDato());
				entry = months.get(newMonthKey);
				DayKey newDayKey = new DayKey(show.getDato());

				if (entry == null) {
					HashMap<DayKey, List<Show>> showsByDay = new HashMap<DayKey, List<Show>>();
					showsByDay.put(newDayKey, new ArrayList<Show>(Arrays.asList(new Show[] {show})));
					entry = new Entry(showsByDay);
					months.put(newMonthKey, entry);
				} else {
					List<Show> list = entry.get(newDayKey);
					if (list == null) {
						list = new ArrayList<Show>();
						entry.shows.put(newDayKey, list);
					}

					list.add(show);
				}

				fireShowAdded(show);
			}

		} else {
			fireShowChanged(show);
		}

	}

	/**
	 * Returns the first cached day whose list contains the show, after removing the show from that
	 * list. Returns null if no cached month holds it.
	 */
	private DayKey findAndRemove(Show show) {
		Collection<Entry> values = months.values();
		Iterator<Entry> itr = values.iterator();

		while (itr.hasNext()) {
			Entry next = itr.next();
			DayKey key = next.contains(show);

			if (key != null) {
				next.removeShow(key, show);
				return key;
			}
		}

		return null;
	}

	/**
	 * True only when the show is in the day list for its current date, judged by Show.equals.
	 */
	private boolean containsShow(Show show) {
		Entry entry = months.get(new MonthKey(show.getDato()));

		if (entry != null) {
			List<Show> list = entry.shows.get(new DayKey(show.getDato()));

			if (list != null) {
				return list.contains(show);
			}
		}

		return false;
	}

	public void connect() throws Exception {
	}

	/**
	 * Clearing the months makes every month reload from the database on next use.
	 */
	public void disconnect() {
		months.clear();
	}

	public String getDescription() {
		return null;
	}

	/**
	 * Year plus zero-based month, identifying one cached month; equals and hashCode both use the
	 * two fields.
	 */
	private class MonthKey {
		private int month;
		private int year;

		public MonthKey(int month, int year) {
			this.month = month;
			this.year = year;
		}

		public MonthKey(Date d) {
			synchronized (calendar) {
				calendar.setTime(d);
				this.year = calendar.get(GregorianCalendar.YEAR);
				this.month = calendar.get(GregorianCalendar.MONTH);
			}
		}

		/**
		 * Takes the month of a day key, used to reach the Entry that holds an old day bucket.
		 */
		public MonthKey(DayKey dayKey) {
			year = dayKey.year;
			month = dayKey.month;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			MonthKey monthKey = (MonthKey) o;

			if (month != monthKey.month)
				return false;
			if (year != monthKey.year)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = month;
			result = 31 * result + year;
			return result;
		}
	}

	/**
	 * Year, zero-based month and day of month, identifying one day bucket inside a month Entry.
	 */
	private class DayKey {
		int month;
		int day;
		int year;

		public DayKey(int month, int day, int year) {
			this.month = month;
			this.day = day;
			this.year = year;
		}

		public DayKey(Date d) {
			synchronized (calendar) {
				calendar.setTime(d);
				year = calendar.get(GregorianCalendar.YEAR);
				month = calendar.get(GregorianCalendar.MONTH);
				day = calendar.get(GregorianCalendar.DATE);
			}
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			DayKey dayKey = (DayKey) o;

			if (day != dayKey.day)
				return false;
			if (month != dayKey.month)
				return false;
			if (year != dayKey.year)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = month;
			result = 31 * result + day;
			result = 31 * result + year;
			return result;
		}
	}

	/**
	 * One month's shows grouped by day; days with no shows have no key.
	 */
	private class Entry {
		private HashMap<DayKey, List<Show>> shows = new HashMap<DayKey, List<Show>>();

		public Entry(HashMap<DayKey, List<Show>> shows) {
			this.shows = shows;
		}

		public List<Show> get(DayKey key) {
			return shows.get(key);
		}

		public DayKey contains(Show show) {
			Set<DayKey> keys = shows.keySet();
			Iterator<DayKey> itr = keys.iterator();

			while (itr.hasNext()) {
				DayKey key = itr.next();
				List<Show> list = shows.get(key);
				if (list != null && list.contains(show)) {
					return key;
				}
			}

			return null;
		}

		public void removeShow(DayKey key, Show show) {
			shows.get(key).remove(show);
		}
	}
}
