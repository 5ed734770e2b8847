/*
 * Receives a watched query's differences as three callbacks, one per kind, so a holder can add,
 * refresh or drop rows separately.
 */
package com.dx.db;

import java.util.List;

/**
 * Holds objects loaded with DataObject.load(class, container, ...). DatabaseWatcher reports to it
 * what a reload found added, changed or removed, on the thread that asked for the reload (the
 * watcher's own reloads: the event thread), with freshly loaded instances.
 */
public interface DataObjectContainer {

	void objectsAdded(List<DataObject> objects);

	void objectsChanged(List<DataObject> objects);

	void objectsRemoved(List<DataObject> objects);
}
