/*
 * Holds combo rows in a list that subclasses reach through the protected data field; every change
 * fires the matching list event.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Combo model over a plain list. Nothing is selected until the user or the caller picks a row.
 */
public class DXDefaultComboModel extends AbstractComboBoxModel {
	protected List<Object> data = new ArrayList<Object>();

	public DXDefaultComboModel() {
	}

	public DXDefaultComboModel(List<?> data) {
		this.data.addAll(data);
	}

	public int getSize() {
		return data.size();
	}

	public Object getElementAt(int index) {
		// An index outside the list gives null rather than an exception.
		return index >= 0 && index < data.size() ? data.get(index) : null;
	}

	/** Index of the first row equal to object, or -1. */
	public int indexOf(Object object) {
		return data.indexOf(object);
	}

	public void add(Object object) {
		data.add(object);
		fireIntervalAdded(this, data.size() - 1, data.size() - 1);
	}

	public void addAll(List<?> objects) {
		// An empty list fires nothing, so no event ever has a last index below its first.
		if (objects.size() > 0) {
			int first = data.size();
			data.addAll(objects);
			fireIntervalAdded(this, first, data.size() - 1);
		}
	}

	/**
	 * Empties the list and the selection.
	 */
	public void clear() {
		int size = data.size();
		data.clear();
		// The selection is cleared before the removal event, so listeners never see a selection
		// outside the list.
		setSelectedItem(null);
		if (size > 0) {
			fireIntervalRemoved(this, 0, size - 1);
		}
	}
}
