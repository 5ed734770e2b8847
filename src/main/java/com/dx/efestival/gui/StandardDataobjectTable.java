/*
 * Shows data objects from a StandardDataobjectTableModel in a sortable, searchable table, with
 * per-cell tooltips taken from the model. Selection works in view rows and is mapped to model rows
 * through getOrigRow. Add, remove and change requests are deferred to the Swing thread through
 * GuiUtil.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.gui.SearchAndSortTable;

import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

public class StandardDataobjectTable<T extends DataObject> extends SearchAndSortTable
{
	private StandardDataobjectTableModel<T> model;

	public StandardDataobjectTable(StandardDataobjectTableModel<T> model)
	{
		super(model);
		this.model = model;
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	/**
	 * The field and the table's model must be replaced together, since tooltips and selection read
	 * the field.
	 */
	protected void setTableModel(StandardDataobjectTableModel<T> model)
	{
		this.model = model;
		setModel(model);
	}

	@Override public String getToolTipText(MouseEvent event)
	{
		int row = GuiUtil.getRowForY(this, event.getY());
		int column = getColumnForX(event.getX());
		// Gives no tooltip when the pointer is outside every row or column.
		return column >= 0 && row >= 0 ? model.getTooltipText(row, column) : null;
	}

	public T getSelectedObject()
	{
		// Maps the selected view row to its model row before fetching, because sorting can reorder
		// rows. Returns null when nothing is selected.
		return (getSelectedRow() >= 0 ? model.get(getOrigRow(getSelectedRow())) : null);
	}

	public void add(final T object)
	{
		new Throwable("Re-adding").printStackTrace();
		// Model changes run later on the Swing thread. The new row is selected by mapping the
		// model index that model.add returns to its view row.
		GuiUtil.runSwingSafeLater(new Runnable()
		{
			public void run()
			{
				int index = model.add(object);
				for (int row = 0; row < getRowCount(); row++)
					if (getOrigRow(row) == index)
					{
						getSelectionModel().setSelectionInterval(row, row);
						break;
					}
			}
		});
	}

	public void remove(final T object)
	{
		GuiUtil.runSwingSafeLater(new Runnable()
		{
			public void run()
			{
				// Clears the selection first when the object being removed is the selected one.
				if (getSelectedObject() == object)
					getSelectionModel().clearSelection();
				model.remove(object);
			}
		});
	}

	public void changed(final T object)
	{
		GuiUtil.runSwingSafeLater(new Runnable()
		{
			public void run()
			{
				model.changed(object);
			}
		});
	}
}
