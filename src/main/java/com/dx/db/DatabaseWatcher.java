/*
 * Keeps container query results current in two ways. Explicit reloads read, compare and report on
 * the caller's thread. A daemon thread, started lazily, rereads every registration and hands the
 * rows to the event thread for comparison. Registrations are guarded by the list's monitor, and
 * the stop count and pending reloads by the map's monitor. Each registration's lock and generation
 * keep the two paths from reporting overlapping or stale rows. stopReloading and continueReloading
 * must be paired.
 */
package com.dx.db;

import com.dx.common.ExceptionHandler;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps the queries that containers loaded with (DataObject.load(class, container, ...)) and the
 * objects each gave. A reload runs the queries again on the calling thread, compares the new rows
 * with the previous ones (equals for the same row, isChanged for new values) and reports the
 * differences to the container on that thread. The watcher's own thread also runs every
 * registered query again each INTERVAL and reports what changed on the event thread.
 */
public class DatabaseWatcher {

	/** How often the watcher's thread runs the registered queries again, in milliseconds. */
	static final long INTERVAL = 2000;

	private static final DatabaseWatcher instance = new DatabaseWatcher();

	/**
	 * Read and changed only inside synchronized (registrations). find hands out copies, so reloads
	 * iterate without holding the monitor.
	 */
	private final List<Registration> registrations = new ArrayList<Registration>();
	/**
	 * A nesting count guarded by pending's monitor: two stopReloading calls need two
	 * continueReloading calls before anything runs.
	 */
	private int stopped;
	/** Reloads asked for while stopped, run by continueReloading. */
	private final Map<Object, Reload> pending = new LinkedHashMap<Object, Reload>();
	/**
	 * Started on the first new registration and never replaced; release does not stop it.
	 */
	private Thread thread;

	public static DatabaseWatcher getInstance() {
		return instance;
	}

	/**
	 * A repeat of the same container, class, SQL and args replaces the kept rows instead of adding
	 * a second registration. Null args match an empty array, since Query stores them that way.
	 */
	void register(DataObjectContainer container, Class<? extends DataObject> clazz, String sql, Object[] args, List<? extends DataObject> objects) {
		synchronized (registrations) {
			for (Registration registration : registrations) {
				if (registration.container == container && registration.clazz == clazz && registration.query.sql.equals(sql)
						&& Arrays.equals(registration.query.args, args == null ? new Object[0] : args)) {
					registration.objects = new ArrayList<DataObject>(objects);
					// The bump makes the watcher drop any rows it read before this new list.
					registration.generation++;
					return;
				}
			}
			registrations.add(new Registration(container, clazz, new Query(sql, args), objects));
			if (thread == null) {
				thread = new Thread(this::watch, "DatabaseWatcher");
				thread.setDaemon(true);
				thread.start();
			}
		}
	}

	/** Stops all reports to the container. */
	public void release(DataObjectContainer container) {
		synchronized (registrations) {
			// A refresh already reading for one of these checks isRegistered afterwards and
			// reports nothing.
			registrations.removeIf(r -> r.container == container);
		}
	}

	/** The query the container registered with this SQL, or null; its args may be changed. */
	public Query getQuery(DataObjectContainer container, String sql) {
		synchronized (registrations) {
			for (Registration registration : registrations) {
				// Only container and SQL are compared, so among registrations differing by class
				// or args the first added wins. The returned Query is the live one that reloads
				// and the watcher read.
				if (registration.container == container && registration.query.sql.equals(sql)) {
					return registration.query;
				}
			}
			return null;
		}
	}

	/** Reruns every registered query of the class (and its subclasses). */
	public void reload(final Class<? extends DataObject> clazz) throws DatabaseException {
		// The class is the key, so repeated reloads of one class while stopped run once;
		// LinkedHashMap keeps the first call's place in the order.
		if (defer(clazz, () -> reload(clazz))) {
			return;
		}
		for (Registration registration : find(null, clazz)) {
			refresh(registration);
		}
	}

	/** Reruns every query the container registered. */
	public void reload(final DataObjectContainer container) throws DatabaseException {
		if (defer(container, () -> reload(container))) {
			return;
		}
		for (Registration registration : find(container, null)) {
			refresh(registration);
		}
	}

	/**
	 * Runs other SQL for some of the container's objects of the class: rows it already has are
	 * reported as changed where they differ, other rows as added. Nothing is reported removed.
	 */
	public void reload(final DataObjectContainer container, final Class<? extends DataObject> clazz, final String sql, final Object... args) throws DatabaseException {
		// Query has no equals of its own, so every call made while stopped is a separate key and
		// is run again later.
		if (defer(new Query(sql, args), () -> reload(container, clazz, sql, args))) {
			return;
		}
		List<Registration> found = find(container, clazz);
		// The registrations are held from the read to the report, so the watcher's thread
		// reports nothing older or in between.
		for (Registration registration : found) {
			registration.lock.lock();
		}
		try {
			List<? extends DataObject> fresh = DataObject.read(null, clazz, sql, args);
			List<DataObject> added = new ArrayList<DataObject>();
			List<DataObject> changed = new ArrayList<DataObject>();
			for (DataObject object : fresh) {
				boolean known = false;
				for (Registration registration : found) {
					// indexOf finds the same row by equals; the fresh object replaces it only when
					// isChanged says its values differ.
					int index = registration.objects.indexOf(object);
					if (index >= 0) {
						known = true;
						if (registration.objects.get(index).isChanged(object)) {
							registration.objects.set(index, object);
							registration.generation++;
							changed.add(object);
						}
					}
				}
				// A row no registration has is kept in the first one found only, and is reported
				// as added even when none matched.
				if (!known) {
					if (!found.isEmpty()) {
						found.get(0).objects.add(object);
						found.get(0).generation++;
					}
					added.add(object);
				}
			}
			DataObject.waitWhileLocked(changed);
			report(container, added, changed, new ArrayList<DataObject>());
		} finally {
			for (Registration registration : found) {
				registration.lock.unlock();
			}
		}
	}

	/**
	 * Until continueReloading, the watcher's thread reloads nothing and other reloads are only
	 * noted; continueReloading runs each once.
	 */
	public void stopReloading() {
		synchronized (pending) {
			stopped++;
		}
	}

	public void continueReloading() {
		List<Reload> toRun;
		synchronized (pending) {
			// A surplus continue is ignored rather than making the count negative; only the call
			// that brings it to zero runs the pending reloads.
			if (stopped == 0 || --stopped > 0) {
				return;
			}
			// Copied and cleared under the monitor, then run outside it, so a reload meeting a new
			// stop is simply deferred again and other threads are not blocked.
			toRun = new ArrayList<Reload>(pending.values());
			pending.clear();
		}
		for (Reload reload : toRun) {
			try {
				// Each failure is handled on its own so the remaining reloads still run.
				reload.run();
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	private boolean defer(Object key, Reload reload) {
		synchronized (pending) {
			if (stopped > 0) {
				pending.put(key, reload);
				return true;
			}
			return false;
		}
	}

	private boolean isStopped() {
		synchronized (pending) {
			return stopped > 0;
		}
	}

	/**
	 * A null container or class matches any, and registrations of subclasses of clazz match too.
	 */
	private List<Registration> find(DataObjectContainer container, Class<? extends DataObject> clazz) {
		List<Registration> found = new ArrayList<Registration>();
		synchronized (registrations) {
			for (Registration registration : registrations) {
				if ((container == null || registration.container == container) && (clazz == null || clazz.isAssignableFrom(registration.clazz))) {
					found.add(registration);
				}
			}
		}
		return found;
	}

	private boolean isRegistered(Registration registration) {
		synchronized (registrations) {
			return registrations.contains(registration);
		}
	}

	private void refresh(Registration registration) throws DatabaseException {
		registration.lock.lock();
		try {
			Query query = registration.query;
			// The read runs with the lock held, so the event thread's tryLock in apply fails
			// meanwhile and the watcher's rows are skipped.
			List<? extends DataObject> fresh = DataObject.read(null, registration.clazz, query.sql, query.args);
			if (!isRegistered(registration)) {
				return;
			}
			Differences differences = new Differences(registration.objects, fresh);
			// The kept list becomes a copy of the fresh rows; the bump voids any rows the watcher
			// read before.
			registration.objects = new ArrayList<DataObject>(fresh);
			registration.generation++;
			DataObject.waitWhileLocked(differences.changed);
			report(registration.container, differences.added, differences.changed, differences.removed);
		} finally {
			registration.lock.unlock();
		}
	}

	/** The watcher's thread: every INTERVAL, each registered query once. */
	private void watch() {
		try {
			while (true) {
				// Sleeping first puts the first round one INTERVAL after the thread starts.
				Thread.sleep(INTERVAL);
				try {
					watchOnce();
				} catch (RuntimeException e) {
					ExceptionHandler.handle(e);
				}
			}
		} catch (InterruptedException e) {
			// the program ends
		}
	}

	private void watchOnce() throws InterruptedException {
		for (final Registration registration : find(null, null)) {
			// Checked before each query, so stopping in the middle of a round skips the rest of
			// it.
			if (isStopped()) {
				return;
			}
			// Taken before the read; apply compares it so rows read before another reload changed
			// the registration are dropped.
			final long generation = registration.generation;
			Query query = registration.query;
			final List<? extends DataObject> fresh;
			try {
				fresh = DataObject.read(null, registration.clazz, query.sql, query.args);
			} catch (DatabaseException e) {
				continue; // logged by Database; tried again next time
			}
			try {
				// invokeAndWait holds this thread until the event thread is done, so a round
				// handles one registration at a time.
				EventQueue.invokeAndWait(() -> apply(registration, generation, fresh));
			} catch (InvocationTargetException e) {
				ExceptionHandler.handle(e.getCause());
			}
		}
	}

	/**
	 * On the event thread: reports the rows the watcher's thread read, unless reloading is
	 * stopped, the container is released, another reload has been at the registration since the
	 * rows were read (or is at it now), or a changed row is locked; then the next round does it.
	 */
	private void apply(Registration registration, long generation, List<? extends DataObject> fresh) {
		// tryLock keeps the event thread from waiting on a reload running on another thread.
		if (isStopped() || !registration.lock.tryLock()) {
			return;
		}
		try {
			if (registration.generation != generation || !isRegistered(registration)) {
				return;
			}
			Differences differences = new Differences(registration.objects, fresh);
			// Nothing is applied while another holds a changed row; the generation stays, so the
			// next round compares again.
			if (DataObject.isLockedByOther(differences.changed)) {
				return;
			}
			registration.objects = new ArrayList<DataObject>(fresh);
			registration.generation++;
			report(registration.container, differences.added, differences.changed, differences.removed);
		} finally {
			registration.lock.unlock();
		}
	}

	/**
	 * Order is removed, changed, added, each skipped when empty. A container's runtime failure is
	 * handled here, so it reaches neither reload callers nor the watcher loop.
	 */
	private void report(DataObjectContainer container, List<DataObject> added, List<DataObject> changed, List<DataObject> removed) {
		try {
			if (!removed.isEmpty()) {
				container.objectsRemoved(removed);
			}
			if (!changed.isEmpty()) {
				container.objectsChanged(changed);
			}
			if (!added.isEmpty()) {
				container.objectsAdded(added);
			}
		} catch (RuntimeException e) {
			ExceptionHandler.handle(e);
		}
	}

	private interface Reload {
		void run() throws DatabaseException;
	}

	/** What fresh rows add, change and remove against the previous ones. */
	private static class Differences {
		final List<DataObject> added = new ArrayList<DataObject>();
		final List<DataObject> changed = new ArrayList<DataObject>();
		final List<DataObject> removed = new ArrayList<DataObject>();

		/**
		 * Worked: previous [A, B, C], fresh [A, C2, D], with C2 equal to C but changed. A matches
		 * in place; C2 is found by search and goes to changed; D is added. B is removed, and C is
		 * kept because fresh contains C2. The changed list holds the fresh objects.
		 */
		Differences(List<DataObject> previous, List<? extends DataObject> fresh) {
			// Rows mostly come back in the same places, so each place is tried before a search.
			for (int i = 0; i < fresh.size(); i++) {
				DataObject object = fresh.get(i);
				int index = i < previous.size() && object.equals(previous.get(i)) ? i : previous.indexOf(object);
				if (index < 0) {
					added.add(object);
				} else if (previous.get(index).isChanged(object)) {
					changed.add(object);
				}
			}
			for (int i = 0; i < previous.size(); i++) {
				DataObject object = previous.get(i);
				if (!(i < fresh.size() && object.equals(fresh.get(i))) && !fresh.contains(object)) {
					removed.add(object);
				}
			}
		}
	}

	private static class Registration {
		final DataObjectContainer container;
		final Class<? extends DataObject> clazz;
		final Query query;
		/** Held while a reload compares and reports; the watcher's thread only tries it. */
		final ReentrantLock lock = new ReentrantLock();
		List<DataObject> objects;
		/** Counts the changes to objects, so rows read before one are not reported after it. */
		volatile long generation;

		Registration(DataObjectContainer container, Class<? extends DataObject> clazz, Query query, List<? extends DataObject> objects) {
			this.container = container;
			this.clazz = clazz;
			this.query = query;
			// A copy of its own, so the caller's list is never the one edited or replaced.
			this.objects = new ArrayList<DataObject>(objects);
		}
	}
}
