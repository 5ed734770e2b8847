/*
 * Holds rows, a map from view rows to wrapped-model rows, which compute rebuilds whenever the
 * filters, the sort order or the wrapped model change. Every cell access goes through this map.
 * refilter rebuilds it on the event dispatch thread, and tableChanged translates the wrapped
 * model's events. Both publish the old map in previousRows only while firing, so
 * SearchAndSortTable can select the same rows again. Filters sit in a copy-on-write list because
 * addFilter may be called from any thread.
 */
package com.dx.gui;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * The model a SearchAndSortTable shows: the rows of the wrapped model that pass every filter, in
 * sort order. Row indices given to this model are view rows; getOrigRow maps them to the wrapped
 * model's rows.
 */
public class SearchAndSortTableModel extends AbstractTableModel implements TableModelListener
{
	private TableModel model;
	/**
	 * Copy-on-write lets compute iterate while another thread adds or removes a filter.
	 */
	private List<TableSearchFilter> filters = new CopyOnWriteArrayList<TableSearchFilter>();
	/**
	 * View row i shows wrapped row rows[i]; when unsorted, the entries ascend.
	 */
	private int[] rows = new int[0];
	/** While rows are rebuilt: each old view row's model row (-1 if deleted), read by SearchAndSortTable to keep the selection. */
	int[] previousRows;
	/**
	 * -1 means unsorted. compute also treats a column at or beyond the wrapped model's column
	 * count as unsorted.
	 */
	private int sortColumn = -1;
	private boolean ascending = true;
	private Collator collator = Collator.getInstance();

	public SearchAndSortTableModel(TableModel model)
	{
		this(model, new ArrayList<TableSearchFilter>());
	}

	SearchAndSortTableModel(TableModel model, List<TableSearchFilter> filters)
	{
		this.model = model;
		// The caller's list is copied, not shared.
		this.filters.addAll(filters);
		rows = compute();
		model.addTableModelListener(this);
	}

	TableModel getModel()
	{
		return model;
	}

	void dispose()
	{
		model.removeTableModelListener(this);
	}

	List<TableSearchFilter> getFilters()
	{
		return filters;
	}

	/**
	 * Adds the filter and refilters. May be called from any thread.
	 */
	public void addFilter(TableSearchFilter filter)
	{
		if (!filters.contains(filter))
			filters.add(filter);
		refilter();
	}

	public void removeFilter(TableSearchFilter filter)
	{
		filters.remove(filter);
		refilter();
	}

	/**
	 * Sorts by the model column; the same column again reverses the order.
	 */
	void sort(int column)
	{
		// Example: the first sort(2) call after the initial -1 gives ascending, the second sort(2)
		// call gives descending, and a different column then starts ascending again.
		ascending = column != sortColumn || !ascending;
		sortColumn = column;
		refilter();
	}

	void refilter()
	{
		// Called off the event dispatch thread, it re-posts itself, so rows changes and events
		// happen only on that thread.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(this::refilter);
			return;
		}
		previousRows = rows;
		rows = compute();
		fireTableDataChanged();
		// previousRows is valid only during fireTableDataChanged, which listeners handle
		// synchronously.
		previousRows = null;
	}

	int getOrigRow(int row)
	{
		return row >= 0 && row < rows.length ? rows[row] : -1;
	}

	private int[] compute()
	{
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < model.getRowCount(); i++)
		{
			boolean matches = true;
			for (TableSearchFilter filter : filters)
			{
				// A row is kept only if every filter matches; with no filters every row passes.
				// Filters receive the wrapped model's row index together with this model.
				if (!filter.matches(i, this))
				{
					matches = false;
					break;
				}
			}
			if (matches)
				list.add(i);
		}
		if (sortColumn >= 0 && sortColumn < model.getColumnCount())
		{
			// Sorts the row indexes by their sort values. List.sort is stable, so rows with equal
			// values keep model order in both directions.
			Comparator<Integer> comparator = Comparator.comparing(this::sortValue, this::compare);
			list.sort(ascending ? comparator : comparator.reversed());
		}
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = list.get(i);
		return result;
	}

	private Object sortValue(int row)
	{
		if (model instanceof SearchableAndSortableTableModel)
			return ((SearchableAndSortableTableModel) model).getSortValue(row, sortColumn);
		return model.getValueAt(row, sortColumn);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private int compare(Object a, Object b)
	{
		// Nulls sort before every value.
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		// Strings, values of different classes and non-Comparable values are compared by their
		// text with the locale's Collator, so an Integer and a String in one column still get an
		// order.
		if (a instanceof String || b instanceof String || !(a instanceof Comparable) || a.getClass() != b.getClass())
			return collator.compare(a.toString(), b.toString());
		return ((Comparable) a).compareTo(b);
	}

	/**
	 * True when the mapping has exactly size entries and each entry equals its position, i.e.
	 * filtering and sorting change nothing.
	 */
	private boolean isIdentity(int[] mapping, int size)
	{
		if (mapping.length != size)
			return false;
		for (int i = 0; i < mapping.length; i++)
			if (mapping[i] != i)
				return false;
		return true;
	}

	/**
	 * Changes to the wrapped model. While nothing is filtered away or sorted, the event is passed on
	 * as it is; otherwise the rows are recomputed, and SearchAndSortTable keeps the selected rows
	 * selected (a change of all data clears the selection, as in a plain JTable).
	 */
	public void tableChanged(TableModelEvent e)
	{
		int[] old = rows;
		rows = compute();
		// rows is already recomputed at this point, so a structure change is simply passed on.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
		{
			fireTableStructureChanged();
			return;
		}
		// A last row of Integer.MAX_VALUE marks all data as changed. No previousRows is set for
		// this, so the table clears its selection.
		if (e.getLastRow() == Integer.MAX_VALUE)
		{
			fireTableDataChanged();
			return;
		}
		int count = e.getLastRow() - e.getFirstRow() + 1;
		// Example: an INSERT of rows 3..4 gives count 2 and shift 2, so the old map must have had
		// the row count minus 2 entries.
		int shift = e.getType() == TableModelEvent.INSERT ? count : e.getType() == TableModelEvent.DELETE ? -count : 0;
		// Passing the event through works only when both the old and the new map are identities;
		// JTable then adjusts its selection itself.
		if (isIdentity(old, model.getRowCount() - shift) && isIdentity(rows, model.getRowCount()))
		{
			fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
			return;
		}
		// The old view rows' model rows, as numbered after the change (-1 for deleted rows).
		previousRows = new int[old.length];
		for (int i = 0; i < old.length; i++)
		{
			// Example: a DELETE of rows 2..3 (shift -2) turns old entry 5 into 3, entry 2 into -1
			// and leaves entry 1 as 1. For UPDATE the shift is 0, so the entries stay as they are.
			boolean deleted = e.getType() == TableModelEvent.DELETE && old[i] >= e.getFirstRow() && old[i] <= e.getLastRow();
			previousRows[i] = deleted ? -1 : old[i] >= e.getFirstRow() ? old[i] + shift : old[i];
		}
		fireTableDataChanged();
		previousRows = null;
	}

	public int getRowCount()
	{
		return rows.length;
	}

	public int getColumnCount()
	{
		return model.getColumnCount();
	}

	public String getColumnName(int column)
	{
		return model.getColumnName(column);
	}

	public Class<?> getColumnClass(int column)
	{
		return model.getColumnClass(column);
	}

	public Object getValueAt(int row, int column)
	{
		// row is a view row; a row outside the map throws ArrayIndexOutOfBoundsException.
		return model.getValueAt(rows[row], column);
	}

	public boolean isCellEditable(int row, int column)
	{
		return model.isCellEditable(rows[row], column);
	}

	public void setValueAt(Object value, int row, int column)
	{
		model.setValueAt(value, rows[row], column);
	}
}
