/*
 * Table model listing the selected partner's shows, sorted by date. Picking a partner in the combo
 * stores it and queues a reload from InternalModel. Once connect has registered this model as a
 * show listener, show added, removed and changed events for that partner edit or re-sort the list.
 * Those events, and the reload, change the shared data list only inside queued Runnables, which
 * then fire the matching table events.
 */
package com.dx.ebillett.models;

import com.dx.common.GuiUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.PartnerCombo;
import com.dx.ebillett.gui.PartnerSelectionEvent;
import com.dx.ebillett.gui.PartnerSelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ShowModel extends AbstractTableModel implements
		CategoryChangeListener, ConnectionListener, ShowListener
{
	private List<Show> data;
	private Partner partner;
	
	/**
	 * Orders shows by getDato in ascending order, so the earliest show comes first in the table.
	 */
	private Comparator	dateComparator = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			return ((Show)o1).getDato().compareTo(((Show)o2).getDato());
		}
	};

	/**
	 * oppretter en showmodel
	 */
	public ShowModel(PartnerCombo partnerCombo)
	{
		data = new ArrayList<Show>();
		Connection.getInstance().addConnectionListener(this);
		partnerCombo.addPartnerSelectionListener(new PartnerSelectionListener()
		{
			public void partnerSelected(PartnerSelectionEvent e)
			{
				partner = e.getPartner();
				// The partner field is set before the reload is queued, and the show events use it
				// to drop updates for other partners.
				select(partner);
			}
		});
	}

	private void select(final Partner partner)
	{
		GuiUtil.runSwingSafeLater(new Runnable()
		{
			public void run()
			{
				data.clear();
				if (partner != null)
				{
					List<Show> shows = InternalModel.getInstance().getShows(partner);
					if (shows != null)
					{
						data.addAll(shows);
						Collections.sort(data, dateComparator);
					}
				}
				fireTableDataChanged();
			}
		});
	}

	public int getRowCount()
	{
		return data.size();
	}

	public int getColumnCount()
	{
		return 9;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Returns the whole Show for each of the nine columns, so a renderer has to pick the field
		// to show.
		return data.get(rowIndex);
	}

	/**
	 * returner show'en tilsvarende raden i showmodellen
	 */
	public Show getShow(int selectedRow)
	{
		// A negative row, such as -1 when nothing is selected, gives null instead of an index
		// error.
		return (selectedRow < 0) ? null : data.get(selectedRow);
	}

	public void categoryChanged(CategoryChangeEvent e)
	{

		Category c = (Category) e.getSource();
		Show s = InternalModel.getInstance().getShow(c);

		// Only re-sorts and repaints when the show that owns the changed category is in the
		// current list.
		int index = data.indexOf(s);

		if (index >= 0)
		{

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					Collections.sort(data, dateComparator);
					fireTableDataChanged();
				}
			});
		}
	}

	public void connect() throws Exception
	{
		InternalModel.getInstance().addShowListener(this);
	}

	public void disconnect()
	{
		// With the partner cleared, later show events fail the partner check until a new partner
		// is selected.
		partner = null;
		InternalModel.getInstance().removeShowListener(this);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				int size = data.size();
				data.clear();
				if (size > 0)
				{
					// The size is read before the clear, so three rows give the range 0 to 2. An
					// empty list fires nothing, since it would give the range 0 to -1.
					fireTableRowsDeleted(0, size - 1);
				}
			}
		});
	}

	public String getDescription()
	{
		return null;
	}

	public void showAdded(Partner partner, final Show show)
	{
		if (this.partner != null && this.partner.equals(partner))
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					data.add(show);
					Collections.sort(data, dateComparator);
					fireTableDataChanged();
				}
			});
		}
	}

	public void showRemoved(Partner partner, Show show)
	{
		if (this.partner != null && this.partner.equals(partner))
		{
			final Show removed = show;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// The index is looked up inside the task, so it still matches the list if
					// earlier queued tasks have shifted positions.
					final int index = data.indexOf(removed);
					if (index >= 0)
					{
						data.remove(index);
						fireTableRowsDeleted(index, index);
					}
				}
			});
		}
	}

	public void showChanged(Partner partner, Show show)
	{
		if (this.partner != null && this.partner.equals(partner))
		{
			final int index = data.indexOf(show);
			if (index >= 0)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						Collections.sort(data,dateComparator);
						fireTableDataChanged();
					}
				});
			}

		}
	}
}
