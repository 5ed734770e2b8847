package com.dx.db;

import com.dx.common.ExceptionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the queries that containers loaded with (DataObject.load(class, container, ...)) and the
 * objects each gave. A reload runs the queries again on the calling thread, compares the new rows
 * with the previous ones (equals for the same row, isChanged for new values) and reports the
 * differences to the container on that thread.
 */
public class DatabaseWatcher {

	private static final DatabaseWatcher instance = new DatabaseWatcher();

	private final List<Registration> registrations = new ArrayList<Registration>();
	private int stopped;
	/** Reloads asked for while stopped, run by continueReloading. */
	private final Map<Object, Reload> pending = new LinkedHashMap<Object, Reload>();

	public static DatabaseWatcher getInstance() {
		return instance;
	}

	void register(DataObjectContainer container, Class<? extends DataObject> clazz, String sql, Object[] args, List<? extends DataObject> objects) {
		synchronized (registrations) {
			for (Registration registration : registrations) {
				if (registration.container == container && registration.clazz == clazz && registration.query.sql.equals(sql)
						&& Arrays.equals(registration.query.args, args == null ? new Object[0] : args)) {
					registration.objects = new ArrayList<DataObject>(objects);
					return;
				}
			}
			registrations.add(new Registration(container, clazz, new Query(sql, args), objects));
		}
	}

	/** Stops all reports to the container. */
	public void release(DataObjectContainer container) {
		synchronized (registrations) {
			registrations.removeIf(r -> r.container == container);
		}
	}

	/** The query the container registered with this SQL, or null; its args may be changed. */
	public Query getQuery(DataObjectContainer container, String sql) {
		synchronized (registrations) {
			for (Registration registration : registrations) {
				if (registration.container == container && registration.query.sql.equals(sql)) {
					return registration.query;
				}
			}
			return null;
		}
	}

	/** Reruns every registered query of the class (and its subclasses). */
	public void reload(final Class<? extends DataObject> clazz) throws DatabaseException {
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
		if (defer(new Query(sql, args), () -> reload(container, clazz, sql, args))) {
			return;
		}
		List<? extends DataObject> fresh = DataObject.read(null, clazz, sql, args);
		List<Registration> found = find(container, clazz);
		List<DataObject> added = new ArrayList<DataObject>();
		List<DataObject> changed = new ArrayList<DataObject>();
		for (DataObject object : fresh) {
			boolean known = false;
			for (Registration registration : found) {
				synchronized (registration) {
					int index = registration.objects.indexOf(object);
					if (index >= 0) {
						known = true;
						if (registration.objects.get(index).isChanged(object)) {
							registration.objects.set(index, object);
							changed.add(object);
						}
					}
				}
			}
			if (!known) {
				if (!found.isEmpty()) {
					synchronized (found.get(0)) {
						found.get(0).objects.add(object);
					}
				}
				added.add(object);
			}
		}
		report(container, added, changed, new ArrayList<DataObject>());
	}

	/** Until continueReloading, reloads are only noted; continueReloading runs each once. */
	public void stopReloading() {
		synchronized (pending) {
			stopped++;
		}
	}

	public void continueReloading() {
		List<Reload> toRun;
		synchronized (pending) {
			if (stopped == 0 || --stopped > 0) {
				return;
			}
			toRun = new ArrayList<Reload>(pending.values());
			pending.clear();
		}
		for (Reload reload : toRun) {
			try {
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
		synchronized (registration) {
			Query query = registration.query;
			List<? extends DataObject> fresh = DataObject.read(null, registration.clazz, query.sql, query.args);
			if (!isRegistered(registration)) {
				return;
			}
			List<DataObject> added = new ArrayList<DataObject>();
			List<DataObject> changed = new ArrayList<DataObject>();
			List<DataObject> removed = new ArrayList<DataObject>();
			for (DataObject object : fresh) {
				int index = registration.objects.indexOf(object);
				if (index < 0) {
					added.add(object);
				} else if (registration.objects.get(index).isChanged(object)) {
					changed.add(object);
				}
			}
			for (DataObject object : registration.objects) {
				if (!fresh.contains(object)) {
					removed.add(object);
				}
			}
			registration.objects = new ArrayList<DataObject>(fresh);
			report(registration.container, added, changed, removed);
		}
	}

	private void report(DataObjectContainer container, List<DataObject> added, List<DataObject> changed, List<DataObject> removed) {
		try {
			if (!removed.isEmpty()) {
				container.objectsRemoved(removed);
			}
			if (!changed.isEmpty()) {
				DataObject.waitWhileLocked(changed);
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

	private static class Registration {
		final DataObjectContainer container;
		final Class<? extends DataObject> clazz;
		final Query query;
		List<DataObject> objects;

		Registration(DataObjectContainer container, Class<? extends DataObject> clazz, Query query, List<? extends DataObject> objects) {
			this.container = container;
			this.clazz = clazz;
			this.query = query;
			this.objects = new ArrayList<DataObject>(objects);
		}
	}
}
