/*
 * Base of row objects. The static load methods run a query through Database and build one subclass
 * instance per row with its no-argument constructor, which may be private; the instance methods
 * write rows back. A per-object lock, kept in a shared static list and guarded by that list's
 * monitor, lets one thread mark a row as being edited. waitWhileLocked and isLockedByOther let
 * other code wait for, or test, such locks by equals.
 */
package com.dx.db;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One row of a table. Subclasses read their row in loadData, compare and copy themselves for
 * DatabaseWatcher (isChanged, update) and write themselves in create, save and delete. Identity
 * (equals/hashCode) is the subclass's key.
 */
public abstract class DataObject implements Serializable, Cloneable {

	/** Objects locked with lock(), each until its unlock(). */
	private static final List<DataObject> locked = new ArrayList<DataObject>();

	/** 1 new (not yet in the database), 2 loaded, 4 deleted. */
	protected int state;

	/**
	 * transient, so a deserialized object starts unlocked.
	 */
	private transient Thread lockOwner;
	private transient int lockCount;

	/** Fills the fields from the current row. */
	protected abstract void loadData(ResultSet result) throws SQLException;

	/** True when other (the same row) holds values that differ from this object's. */
	public abstract boolean isChanged(DataObject other);

	/** Copies other's values into this object. */
	public abstract void update(DataObject other);

	/** Inserts this object as a new row. */
	public void create(Object... args) throws DatabaseException {
		// The base create, save and delete refuse; subclasses that can be written override them.
		throw new DatabaseException(getClass().getSimpleName() + " kan ikke opprettes");
	}

	public void save() throws DatabaseException {
		throw new DatabaseException(getClass().getSimpleName() + " kan ikke lagres");
	}

	public void delete() throws DatabaseException {
		throw new DatabaseException(getClass().getSimpleName() + " kan ikke slettes");
	}

	/** Throws DatabaseValidationException when the object may not be written as it is. */
	public void validate() throws DatabaseException {
	}

	/** True when the two arrays differ in any element (null-safe, arrays compared by content). */
	protected boolean isChanged(Object[] mine, Object[] theirs) {
		return !Arrays.deepEquals(mine, theirs);
	}

	/**
	 * Marks the object as being edited by this thread: until unlock, DatabaseWatcher holds back
	 * reports of changes to this row, and other threads' lock() waits.
	 */
	public void lock() {
		synchronized (locked) {
			// The lock is reentrant per thread: the owner passes this loop, and lockCount counts
			// its nested lock calls.
			while (lockOwner != null && lockOwner != Thread.currentThread()) {
				try {
					locked.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					// An interrupted wait returns without taking the lock, keeping the interrupt
					// flag set for the caller.
					return;
				}
			}
			lockOwner = Thread.currentThread();
			// The object is added to the list only on the first lock of a nesting, so it is listed
			// once.
			if (lockCount++ == 0) {
				locked.add(this);
			}
		}
	}

	public void unlock() {
		synchronized (locked) {
			// Only the owner's last unlock releases; an unlock from another thread, or one more
			// than there were locks, does nothing.
			if (lockOwner == Thread.currentThread() && --lockCount == 0) {
				lockOwner = null;
				// Removed by identity, not equals, so another locked object equal to this one
				// stays listed.
				locked.removeIf(o -> o == this);
				// Wakes the waiters in both lock and waitWhileLocked; each rechecks its own
				// condition.
				locked.notifyAll();
			}
		}
	}

	/**
	 * Waits while another thread holds a lock on an object equal to one of these.
	 */
	static void waitWhileLocked(List<? extends DataObject> objects) {
		synchronized (locked) {
			while (lockedByOther(objects)) {
				try {
					locked.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/** True when another thread holds a lock on an object equal to one of these. */
	static boolean isLockedByOther(List<? extends DataObject> objects) {
		synchronized (locked) {
			return lockedByOther(objects);
		}
	}

	private static boolean lockedByOther(List<? extends DataObject> objects) {
		for (DataObject object : locked) {
			// contains uses the subclass's equals, so a separate instance of the same row counts
			// as locked.
			if (object.lockOwner != Thread.currentThread() && objects.contains(object)) {
				return true;
			}
		}
		return false;
	}

	/** A shallow copy, not locked. */
	@Override
	public Object clone() {
		try {
			DataObject copy = (DataObject) super.clone();
			// super.clone copies the lock fields, so they are cleared here; otherwise the copy
			// would look owned by the locking thread.
			copy.lockOwner = null;
			copy.lockCount = 0;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T extends DataObject> List<T> load(Class<T> clazz, String sql, Object... args) throws DatabaseException {
		return read(null, clazz, sql, args);
	}

	/**
	 * Loads and registers the query for container with DatabaseWatcher, which then reports
	 * what later reloads find added, changed and removed, until DatabaseWatcher.release.
	 */
	public static <T extends DataObject> List<T> load(Class<T> clazz, DataObjectContainer container, String sql, Object... args) throws DatabaseException {
		List<T> result = read(null, clazz, sql, args);
		// With a null container this does the same as load(clazz, sql, args).
		if (container != null) {
			DatabaseWatcher.getInstance().register(container, clazz, sql, args, result);
		}
		return result;
	}

	/** Loads from the connection set up under that name by Database.initialize. */
	public static <T extends DataObject> List<T> load(DBConnectionName connection, Class<T> clazz, String sql, Object... args) throws DatabaseException {
		return read(connection.getName(), clazz, sql, args);
	}

	/** The first row's object, or null when there is no row. */
	public static <T extends DataObject> T loadSingle(Class<T> clazz, String sql, Object... args) throws DatabaseException {
		List<T> result = read(null, clazz, sql, args);
		// All rows are read; only the first is kept.
		return result.isEmpty() ? null : result.get(0);
	}

	/** A new object of the class, inserted with its create(args). */
	public static <T extends DataObject> T create(Class<T> clazz, Object... args) throws DatabaseException {
		T object = instantiate(clazz);
		object.create(args);
		return object;
	}

	static <T extends DataObject> List<T> read(String connection, Class<T> clazz, String sql, Object[] args) throws DatabaseException {
		Constructor<T> constructor = constructor(clazz);
		// A failing query throws here, before the try, so there is no result set to release.
		ResultSet result = Database.query(connection, sql, args);
		try {
			List<T> list = new ArrayList<T>();
			while (result.next()) {
				T object = constructor.newInstance();
				// state is set before loadData, so a subclass can already see it there.
				object.state = 2;
				object.loadData(result);
				list.add(object);
			}
			return list;
		} catch (SQLException e) {
			throw new DatabaseException(e.getMessage() + " [" + sql + "]", e);
		} catch (ReflectiveOperationException e) {
			// When the constructor itself threw, its cause is reported instead of the reflective
			// wrapper.
			throw new DatabaseException("Kan ikke lage " + clazz.getName() + ": " + (e.getCause() != null ? e.getCause() : e), e);
		} finally {
			// Runs on every path, also when loadData fails partway, so the statement is always
			// closed.
			Database.release(result);
		}
	}

	private static <T extends DataObject> T instantiate(Class<T> clazz) throws DatabaseException {
		try {
			return constructor(clazz).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new DatabaseException("Kan ikke lage " + clazz.getName() + ": " + (e.getCause() != null ? e.getCause() : e), e);
		}
	}

	private static <T extends DataObject> Constructor<T> constructor(Class<T> clazz) throws DatabaseException {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			// setAccessible lets a private or package-private constructor be used, so subclasses
			// can hide it.
			constructor.setAccessible(true);
			return constructor;
		} catch (NoSuchMethodException e) {
			throw new DatabaseException(clazz.getName() + " mangler en konstruktør uten argumenter", e);
		}
	}
}
