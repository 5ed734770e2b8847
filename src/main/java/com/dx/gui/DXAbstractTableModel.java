/*
 * Holds rows in a list; add, insert, addAll, remove, clear and update change it and fire the
 * insert, delete or update event for exactly the rows touched. Lookups by object use equals, and
 * only the first equal row is affected.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of rows. Subclasses supply the columns; every change made through these
 * methods fires the matching table event. Call them on the event thread.
 */
public abstract class DXAbstractTableModel<T> extends AbstractTableModel
{
	/**
	 * Changes made to it directly fire no event; the subclass must fire one itself.
	 */
	protected List<T> data = new ArrayList<T>();

	/**
	 * Loads the rows; models that load their own data override it.
	 */
	public void load()
	{
	}

	/**
	 * Lets go of what the model holds on to (such as its DatabaseWatcher registration); models
	 * that hold something override it.
	 */
	public void cleanup()
	{
	}

	public int getRowCount()
	{
		return data.size();
	}

	/**
	 * Null for an index outside the rows, so a missing selection (-1) gives null.
	 */
	public T get(int row)
	{
		return row >= 0 && row < data.size() ? data.get(row) : null;
	}

	public int indexOf(T object)
	{
		return data.indexOf(object);
	}

	public int add(T object)
	{
		data.add(object);
		// The new row is the last one: with three rows the object goes to index 3 and rows 3 to 3
		// are reported.
		int row = data.size() - 1;
		fireTableRowsInserted(row, row);
		return row;
	}

	public void insert(int row, T object)
	{
		// Row must be from 0 to the size; otherwise the list throws before any event is fired.
		data.add(row, object);
		fireTableRowsInserted(row, row);
	}

	public void addAll(List<? extends T> list)
	{
		if (list == null || list.isEmpty())
			return;
		// Example: five rows plus three gives one insert event for rows 5 to 7. An empty list
		// returns early, since no row range would fit it.
		int first = data.size();
		data.addAll(list);
		fireTableRowsInserted(first, data.size() - 1);
	}

	public void remove(T object)
	{
		// An object not in the list gives -1, which the bounds check in remove(int) ignores.
		remove(data.indexOf(object));
	}

	public void remove(int row)
	{
		if (row >= 0 && row < data.size())
		{
			data.remove(row);
			fireTableRowsDeleted(row, row);
		}
	}

	public void removeAll(List<? extends T> list)
	{
		// One delete event per removed row.
		for (T object : list)
			remove(object);
	}

	public void clear()
	{
		int size = data.size();
		if (size > 0)
		{
			data.clear();
			// One event covers all rows; it is skipped when the list is already empty.
			fireTableRowsDeleted(0, size - 1);
		}
	}

	/**
	 * Tells the table that the row holding the object has changed (the caller has already copied
	 * the new values into it).
	 */
	public void update(T object)
	{
		int row = data.indexOf(object);
		if (row >= 0)
			fireTableRowsUpdated(row, row);
	}

	/**
	 * A new list with the same row objects, safe to iterate while the model changes.
	 */
	public List<T> copy()
	{
		return new ArrayList<T>(data);
	}
}
