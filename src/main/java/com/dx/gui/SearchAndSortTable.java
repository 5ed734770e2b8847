/*
 * Adds header-click sorting and row filtering to DXTable by always holding a
 * SearchAndSortTableModel. setModel wraps any other model and carries the filters over from the
 * previous wrapper. Sorting and filtering happen in the wrapper. tableChanged reads the wrapper's
 * previousRows, which is set only while the wrapper fires a rebuild, to select the same underlying
 * rows again.
 */
package com.dx.gui;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * DXTable that filters and sorts its rows. The model given to setModel is wrapped in a
 * SearchAndSortTableModel (what getModel returns); view rows map to the given model's rows through
 * getOrigRow. Clicking a header sorts by that column, clicking it again reverses the order.
 */
public class SearchAndSortTable extends DXTable
{
	public SearchAndSortTable()
	{
		super();
		installSorting();
	}

	public SearchAndSortTable(TableModel model)
	{
		super(model);
		installSorting();
	}

	private void installSorting()
	{
		// Only a single left click on a column sorts. The view column is converted to a model
		// column, so sorting follows the data after columns have been moved.
		getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				int column = getTableHeader().columnAtPoint(e.getPoint());
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1 && column >= 0)
					getSearchModel().sort(convertColumnIndexToModel(column));
			}
		});
	}

	private SearchAndSortTableModel getSearchModel()
	{
		return (SearchAndSortTableModel) getModel();
	}

	@Override
	public void setModel(TableModel model)
	{
		if (!(model instanceof SearchAndSortTableModel))
		{
			// Filters stay with the table when the model is replaced.
			List<TableSearchFilter> filters = new ArrayList<TableSearchFilter>();
			if (getModel() instanceof SearchAndSortTableModel)
			{
				// The old wrapper stops listening to its model before it is replaced, and its
				// filter list is copied into the new wrapper.
				getSearchModel().dispose();
				filters.addAll(getSearchModel().getFilters());
			}
			model = new SearchAndSortTableModel(model, filters);
		}
		// A SearchAndSortTableModel passed in is used as it is and keeps its own filters.
		super.setModel(model);
	}

	public void addFilter(TableSearchFilter filter)
	{
		getSearchModel().addFilter(filter);
	}

	/**
	 * Applies the filters again, for instance after a filter's search text changed.
	 */
	public void updateFiltering()
	{
		getSearchModel().refilter();
	}

	/**
	 * The row in the underlying model shown in the given view row, -1 for none.
	 */
	public int getOrigRow(int row)
	{
		return getSearchModel().getOrigRow(row);
	}

	public int getOrigSelectedRow()
	{
		return getOrigRow(getSelectedRow());
	}

	/**
	 * The model column at the x position, -1 for none.
	 */
	public int getColumnForX(int x)
	{
		int column = columnAtPoint(new Point(x, 0));
		return column >= 0 ? convertColumnIndexToModel(column) : -1;
	}

	/**
	 * When filtering or sorting rebuilds the rows, the selected underlying rows stay selected, and
	 * listeners see the change as one settled event (JTable itself would clear the selection first).
	 */
	@Override
	public void tableChanged(TableModelEvent e)
	{
		TableModel model = getModel();
		ListSelectionModel selection = getSelectionModel();
		int[] previous = model instanceof SearchAndSortTableModel ? ((SearchAndSortTableModel) model).previousRows : null;
		// Without previousRows, the event is not a rebuild from the wrapper. It may be a
		// passed-through row event or a change of all data, so JTable handles it as usual.
		if (previous == null || e.getSource() != model || selection == null)
		{
			super.tableChanged(e);
			return;
		}
		Set<Integer> selected = new HashSet<Integer>();
		// Collects the model rows of the selected old view rows. Example: old view row 2 shows
		// model row 7 and is selected; after a sort that puts model row 7 first, view row 0 is
		// selected. Deleted rows come in as -1, and no current view row maps to -1.
		for (int i = Math.max(0, selection.getMinSelectionIndex()); i <= selection.getMaxSelectionIndex() && i < previous.length; i++)
		{
			if (selection.isSelectedIndex(i))
				selected.add(previous[i]);
		}
		boolean adjusting = selection.getValueIsAdjusting();
		// While the adjusting flag is on, listeners see the clear and the re-adds as one change,
		// which settles when the old flag is restored.
		selection.setValueIsAdjusting(true);
		selection.clearSelection();
		for (int i = 0; i < model.getRowCount(); i++)
		{
			if (selected.contains(getOrigRow(i)))
				selection.addSelectionInterval(i, i);
		}
		selection.setValueIsAdjusting(adjusting);
		// Drops per-row heights, which belonged to the old rows, and repaints.
		setRowHeight(getRowHeight());
	}
}
