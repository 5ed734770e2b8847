/*
 * A combo box whose model is a thin view over a ComboSearchFilter. Index 0 is a null placeholder,
 * and indexes 1..n map to the filter's elements 0..n-1. The selection lives in the filter:
 * choosing an item stores it there, repaints the combo, then applies the filter. Changes in the
 * filter's list are passed on as one change over the whole range.
 */
package com.dx.gui;

import java.awt.Component;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Combo box over a ComboSearchFilter's values. The first entry, shown as the filter's description,
 * is no choice (all rows); picking an entry hands it to the filter.
 */
public class FilteredComboBox extends JComboBox
{
	public FilteredComboBox(final ComboSearchFilter filter)
	{
		super(new Model(filter));
		setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// null is the placeholder entry, shown with the filter's description.
				return super.getListCellRendererComponent(list, value == null ? filter.getDescription() : value, index, isSelected, cellHasFocus);
			}
		});
	}

	private static class Model extends AbstractListModel implements ComboBoxModel, ListDataListener
	{
		private ComboSearchFilter filter;

		Model(ComboSearchFilter filter)
		{
			this.filter = filter;
			filter.addListDataListener(this);
		}

		public int getSize()
		{
			// One more than the filter's count for the placeholder, so even an empty filter gives
			// one entry.
			return filter.getSize() + 1;
		}

		public Object getElementAt(int index)
		{
			return index == 0 ? null : filter.getElementAt(index - 1);
		}

		public Object getSelectedItem()
		{
			return filter.getSelectedItem();
		}

		public void setSelectedItem(Object item)
		{
			filter.setSelectedItem(item);
			// The range -1..-1 is the combo model's signal that the selection changed, which makes
			// the combo redraw its shown value.
			fireContentsChanged(this, -1, -1);
			// Runs after the model update, so the filter already holds the new selection when it
			// filters.
			filter.filter(item);
		}

		public void intervalAdded(ListDataEvent e)
		{
			// The filter's indexes are off by one from this model's, so its event is not passed
			// through; the whole range is reported as changed instead.
			fireContentsChanged(this, 0, getSize() - 1);
		}

		public void intervalRemoved(ListDataEvent e)
		{
			fireContentsChanged(this, 0, getSize() - 1);
		}

		public void contentsChanged(ListDataEvent e)
		{
			fireContentsChanged(this, 0, getSize() - 1);
		}
	}
}
