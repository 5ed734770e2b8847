/*
 * Keeps DataObject rows from a query in a combo model and applies later database changes to them.
 * load() runs loadSynched on a new thread. loadSynched queries, then swaps the rows in on the
 * event thread and waits for that. The objectsAdded, objectsChanged and objectsRemoved callbacks
 * may arrive on any thread and queue their edits to the event thread without waiting. Every change
 * to data thus happens on the event thread.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Combo model over the DataObject rows of a query. It registers with DatabaseWatcher when it
 * loads, so rows added, changed or removed by a later reload show up in the combo. All changes to
 * the rows are made on the event thread.
 */
public class DXDataObjectComboModel extends DXDefaultComboModel implements DataObjectContainer {

	public DXDataObjectComboModel() {
	}

	/**
	 * Starts loading the rows in the background, like load.
	 */
	public <T extends DataObject> DXDataObjectComboModel(Class<T> dbClass, String sql, Object... args) {
		load(dbClass, sql, args);
	}

	/**
	 * Loads the rows on a background thread and returns at once. Errors are shown to the user.
	 */
	public <T extends DataObject> void load(final Class<T> dbClass, final String sql, final Object... args) {
		// Each call starts its own thread; when two loads overlap, the one whose swap runs last
		// leaves its rows.
		new Thread(new Runnable() {
			public void run() {
				try {
					loadSynched(dbClass, sql, args);
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}, "DXDataObjectComboModel.load").start();
	}

	/**
	 * Loads the rows and returns when they are in the model. The rows replace the model's
	 * contents and the selection.
	 *
	 * @return the number of rows loaded
	 */
	public <T extends DataObject> int loadSynched(Class<T> dbClass, String sql, Object... args) throws DatabaseException {
		// Any earlier registration is dropped before DataObject.load is handed this model as its
		// container.
		DatabaseWatcher.getInstance().release(this);
		final List<T> rows = DataObject.load(dbClass, this, sql, args);
		// Waits so the rows are in the model when the method returns. If the waiting thread is
		// interrupted, the method returns with the interrupt flag set, and the swap may still run
		// later.
		runOnEventThread(new Runnable() {
			public void run() {
				clear();
				addAll(rows);
			}
		}, true);
		return rows.size();
	}

	/**
	 * Stops following the database.
	 */
	public void release() {
		DatabaseWatcher.getInstance().release(this);
	}

	/**
	 * Inserts a text row, such as "Vis alle", among the data rows.
	 */
	public void insert(int index, String text) {
		// The text row is not a DataObject; the database callbacks only touch rows equal to the
		// objects they receive.
		data.add(index, text);
		fireIntervalAdded(this, index, index);
	}

	/**
	 * Index of the first row that the comparator finds equal (0) to key, or -1.
	 */
	public int indexOf(Object key, Comparator comparator) {
		for (int i = 0; i < data.size(); i++) {
			// The key is passed first and the row second.
			if (comparator.compare(key, data.get(i)) == 0) {
				return i;
			}
		}
		return -1;
	}

	public void objectsAdded(final List<DataObject> objects) {
		runOnEventThread(new Runnable() {
			public void run() {
				List<DataObject> added = new ArrayList<DataObject>();
				for (DataObject object : objects) {
					// Rows already present by equals are skipped, so an object reported twice
					// appears once.
					if (!data.contains(object)) {
						added.add(object);
					}
				}
				addAll(added);
			}
		}, false);
	}

	public void objectsChanged(final List<DataObject> objects) {
		runOnEventThread(new Runnable() {
			public void run() {
				for (DataObject object : objects) {
					int index = data.indexOf(object);
					if (index >= 0) {
						((DataObject) data.get(index)).update(object);
						fireContentsChanged(DXDataObjectComboModel.this, index, index);
					}
				}
			}
		}, false);
	}

	public void objectsRemoved(final List<DataObject> objects) {
		runOnEventThread(new Runnable() {
			public void run() {
				for (DataObject object : objects) {
					int index = data.indexOf(object);
					if (index >= 0) {
						// Only the first equal row is removed; a selection equal to the object is
						// cleared after the removal event.
						data.remove(index);
						fireIntervalRemoved(DXDataObjectComboModel.this, index, index);
						if (object.equals(getSelectedItem())) {
							setSelectedItem(null);
						}
					}
				}
			}
		}, false);
	}

	private static void runOnEventThread(Runnable runnable, boolean wait) {
		if (SwingUtilities.isEventDispatchThread()) {
			// On the event thread the work runs at once, whether or not waiting was asked for.
			runnable.run();
		} else if (!wait) {
			SwingUtilities.invokeLater(runnable);
		} else {
			try {
				SwingUtilities.invokeAndWait(runnable);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				// A failure inside the work reaches the waiting caller unchecked, wrapping the
				// original cause.
				throw new RuntimeException(e.getCause());
			}
		}
	}
}
