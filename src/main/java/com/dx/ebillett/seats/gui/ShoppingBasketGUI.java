/*
 * Shows the shared ShoppingBasket model as a table, with fixed column widths and a renderer that
 * formats dates and greys out rows the basket marks as not included. The selection flows one way
 * into the basket: each finished selection change is passed to ShoppingBasket.setSelectedRows.
 * After a model change, tableChanged restores the old row indices, so the basket keeps its
 * selection. Deleting clears the selection first, and then the basket removes the rows on a
 * separate thread.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.TextUtil;
import com.dx.ebillett.seats.ShoppingBasket;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The basket as a table. Its selection is the basket's selected rows, whose seats the seat map
 * draws as selected.
 */
public class ShoppingBasketGUI extends SeatsTable
{
	/**
	 * Every constructor call sets this, so getInstance returns the last table built, or null
	 * before any is built.
	 */
	private static ShoppingBasketGUI instance;

	public ShoppingBasketGUI()
	{
		instance = this;
		setModel(ShoppingBasket.getInstance());
		// setModel has already created the columns; turning auto-creation off afterwards keeps
		// later model structure changes from rebuilding the columns and losing the widths set
		// below.
		setAutoCreateColumnsFromModel(false);
		// The widths are indexed by column, so the model must have at least eight columns or
		// getColumn throws.
		int[] widths = { 20, 150, 70, 45, 160, 90, 40, 60 };
		for (int i = 0; i < widths.length; i++)
		{
			getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
		}
		configure("Handlekurv");
		getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setDefaultRenderer(Object.class, new Renderer());
		getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Only the final event of a selection gesture is passed on, so the basket gets one
				// update per gesture.
				if (!e.getValueIsAdjusting())
				{
					ShoppingBasket.getInstance().setSelectedRows(getSelectedRows());
				}
			}
		});
	}

	/** The most recently built basket table. */
	public static ShoppingBasketGUI getInstance()
	{
		return instance;
	}

	/** Keeps the selected rows where they can be when the basket changes. */
	public void tableChanged(TableModelEvent e)
	{
		// These indices are read before super.tableChanged, which can reset the selection. Indices
		// past the new row count are dropped: with rows {2, 5} selected and 4 rows left, only row
		// 2 is selected again.
		int[] selected = getSelectedRows();
		super.tableChanged(e);
		if (getSelectionModel() != null)
		{
			for (int row : selected)
			{
				if (row < getRowCount())
				{
					getSelectionModel().addSelectionInterval(row, row);
				}
			}
		}
	}

	public void deleteSelectedRows()
	{
		final int[] rows = getSelectedRows();
		// The selection is cleared before the delete, so the listener tells the basket the
		// selection is empty; rows still holds the indices taken at the call.
		getSelectionModel().clearSelection();
		// The basket deletes on its own thread, so this method returns at once.
		new Thread(new Runnable()
		{
			public void run()
			{
				ShoppingBasket.getInstance().deleteRows(rows);
			}
		}).start();
	}

	/** Clears the selection, so no seat shows as selected while another part has the focus. */
	public void hideSelectedRows()
	{
		getSelectionModel().clearSelection();
	}

	private class Renderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (value instanceof Date)
			{
				// A date in column 3 shows as a time; a date in any other column shows as a date.
				value = column == 3 ? TextUtil.formatTime((Date) value) : TextUtil.formatDate((Date) value);
			}
			// Passing false for focus keeps the focus border off the clicked cell.
			super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			// Columns 6 and up are right-aligned.
			setHorizontalAlignment(column >= 6 ? SwingConstants.RIGHT : SwingConstants.LEFT);
			// The super call sets the foreground again on every cell, so the grey set here applies
			// only to this row and does not carry over to the next cell painted.
			if (!ShoppingBasket.getInstance().isIncluded(row))
			{
				setForeground(java.awt.Color.gray);
			}
			return this;
		}
	}
}
