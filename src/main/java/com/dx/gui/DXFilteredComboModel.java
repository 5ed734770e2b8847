/*
 * Presents a filtered view of a DXDataObjectComboModel as its own combo model. It listens to the
 * source and rebuilds its rows on every added or removed interval and every content change. It
 * asks each filter, passing this model as an argument. Its selection is its own; nothing copies
 * the source's selection.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Shows the rows of a source model that every filter accepts. It follows changes in the source;
 * after a filter's own criteria change, the owner calls filter().
 */
public class DXFilteredComboModel extends AbstractComboBoxModel implements ListDataListener {
	private DXDataObjectComboModel source;
	private List<ComboFilter> filters = new ArrayList<ComboFilter>();
	private List<Object> rows = new ArrayList<Object>();

	public DXFilteredComboModel(DXDataObjectComboModel source) {
		this.source = source;
		source.addListDataListener(this);
		// Builds the first rows; with no filters yet, every source row is taken.
		filter();
	}

	public void addFilter(ComboFilter filter) {
		filters.add(filter);
		filter();
	}

	/**
	 * Rebuilds the visible rows. A selected row that is filtered out is deselected.
	 */
	public void filter() {
		int oldSize = rows.size();
		rows.clear();
		for (int i = 0; i < source.getSize(); i++) {
			Object object = source.getElementAt(i);
			if (accepts(object)) {
				rows.add(object);
			}
		}
		// One change event covers the old and new extents: shrinking from 5 rows to 3 reports rows
		// 0 to 4.
		fireContentsChanged(this, 0, Math.max(oldSize, rows.size()) - 1);
		if (getSelectedItem() != null && !rows.contains(getSelectedItem())) {
			setSelectedItem(null);
		}
	}

	private boolean accepts(Object object) {
		for (ComboFilter filter : filters) {
			// Every filter must accept; the first refusal ends the check.
			if (!filter.accept(this, object)) {
				return false;
			}
		}
		return true;
	}

	public int getSize() {
		return rows.size();
	}

	public Object getElementAt(int index) {
		return index >= 0 && index < rows.size() ? rows.get(index) : null;
	}

	public void intervalAdded(ListDataEvent e) {
		filter();
	}

	public void intervalRemoved(ListDataEvent e) {
		filter();
	}

	public void contentsChanged(ListDataEvent e) {
		// Selection changes of the source (index -1) leave the rows as they are.
		if (e.getIndex0() >= 0) {
			filter();
		}
	}
}
