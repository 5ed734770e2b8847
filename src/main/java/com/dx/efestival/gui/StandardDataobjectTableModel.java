/*
 * Table model for data objects that also takes container callbacks for objects added, removed or
 * changed elsewhere. Loading runs on the calling thread through DataObject.load. The row appends
 * from loadData and the work of the three objects callbacks are posted to the Swing event thread.
 * Subclasses supply the columns and may override getTooltipText.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

public abstract class StandardDataobjectTableModel<T extends DataObject> extends DXAbstractTableModel<T> implements DataObjectContainer
{
	protected StandardDataobjectTableModel()
	{
	}

	/**
	 * Rows load during construction, but they appear only once the event thread runs the posted
	 * insert.
	 */
	protected StandardDataobjectTableModel(Class<T> clazz, String sql, Object... args)
			throws DatabaseException
	{
		loadData(clazz, sql, args);
	}

	public void loadData(Class<T> clazz, String sql, Object... args) throws DatabaseException
	{
		final List<T> list = DataObject.load(clazz, this, sql, args);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Appends after the existing rows. With 3 rows and 2 loaded, the event covers rows
				// 3 to 4. Nothing fires for an empty load, since addAll then returns false.
				int first = data.size();
				if (data.addAll(list))
					fireTableRowsInserted(first, data.size() - 1);
			}
		});
	}

	public void deleted(final T object) throws DatabaseException
	{
	}

	public void changed(final T object)
	{
		// Matches by the list's equals and ignores an object that is not in the list. The stored
		// instance is updated in place from the given one.
		int index = data.indexOf(object);
		if (index >= 0)
		{
			data.get(index).update(object);
			fireTableRowsUpdated(index, index);
		}
	}

	public void changed(List<T> changed)
	{
		for (int i = 0; i < changed.size(); i++)
		{
			T t = changed.get(i);
			changed(t);
		}
	}

	public void objectsRemoved(List<DataObject> objects)
	{
		final List<DataObject> dataObjects = objects;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < dataObjects.size(); i++)
				{
					T object = (T)dataObjects.get(i);
					remove(object);
				}
			}
		});
	}

	/**
	 * Default implementation does nothing.
	 * @param row row number
	 * @param column column number
	 * @return the tooltip
	 */
	public String getTooltipText(int row, int column)
	{
		return null;
	}

	public void objectsAdded(List<DataObject> objects)
	{
		final List<DataObject> dataObjects = objects;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < dataObjects.size(); i++)
				{
					T object = (T)dataObjects.get(i);
					// Skips objects that are already present, so repeated notifications do not add
					// duplicate rows.
					if (! data.contains(object))
						add(object);
				}
			}
		});
	}

	public void objectsChanged(List<DataObject> objects)
	{
		final List<DataObject> dataObjects = objects;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < dataObjects.size(); i++)
				{
					T object = (T)dataObjects.get(i);
					int index = indexOf(object);
					if (index >= 0)
					{
						get(index).update(object);
						changed(object);
					}
				}
			}
		});
	}
}
