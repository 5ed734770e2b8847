/*
 * A callback with one method per kind of change, each given the owner and the row. Both are typed
 * Object, so an implementation must check their types itself.
 */
package com.dx.efestival.model;

/**
 * Told by EfestivalCache when it finds a row added, removed or changed. parent is what the child
 * belongs to (an activity, a person, the project...), child the row.
 */
public interface EfestivalCacheListener {
	void added(Object parent, Object child);

	void removed(Object parent, Object child);

	void changed(Object parent, Object child);
}
