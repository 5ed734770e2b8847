/*
 * Holds the non-isKladd shows of the connected partner, sorted by date and time, by title, or by
 * most sold, with the choice saved in Settings. Connecting fills the list and disconnecting
 * empties it, while InternalModel show events for the current partner add, remove or update single
 * rows. All of these changes are applied on the Swing event thread through invokeLater and then
 * fire table events.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.Settings;
import com.dx.common.TextUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Tabell-modell for <code>ShowList</code>.
 *
 */
public class ShowModel extends AbstractTableModel implements ConnectionListener, ShowListener
{
	/**
	 * Changes from connection and show events are made on the event thread; setSortType sorts on
	 * the caller's thread.
	 */
	private ArrayList<Show> data = new ArrayList<Show>();
	/**
	 * Orders by date, then by time when dates are equal.
	 */
	private final static Comparator<Show> COMPARATOR = new Comparator<Show>()
	{
		public int compare(Show o1, Show o2)
		{
			int result = o1.getDato().compareTo(o2.getDato());
			if(result == 0)
			{
				return o1.getTidspunkt().compareTo(o2.getTidspunkt());
			}
			else
			{
				return result;
			}
		}

	};

	/**
	 * Settings key whose stored value is a SortType name.
	 */
	private final static String SHOW_LIST_SORT_TYPE = "SHOW_LIST_SORT_TYPE";
	public enum SortType{
		BY_DATE,BY_SOLD,BY_TITLE;
	}

	private final static Comparator<Show> TITLE_COMPARATOR = new Comparator<Show>()
	{

		public int compare(Show o1, Show o2)
		{
			// Titles are compared with String.compareTo, so case matters, and equal titles fall
			// back to date and time.
			int result = o1.getTittel().compareTo(o2.getTittel());
			return result==0?COMPARATOR.compare(o1, o2):result;
		}};

	private final static Comparator<Show> MEST_SOLGT_COMPARATOR = new Comparator<Show>()
	{
		public int compare(Show o1, Show o2)
		{
			// Subtracting in reverse puts the higher getSolgt first; for example 10 and 4 give 4 -
			// 10 = -6, so the show with 10 comes first.
			int result = o2.getSolgt()-o1.getSolgt();
			return result==0?COMPARATOR.compare(o1, o2):result;
		}

	};

	public Show get(int index)
	{
		return data.get(index);
	}

	/**
	 * This starting value is replaced by the saved sort type in the constructor.
	 */
	private Comparator<Show> currentComparator = MEST_SOLGT_COMPARATOR;

	public ShowModel()
	{
		Connection.getInstance().addConnectionListener(this);
		InternalModel.getInstance().addShowListener(this);
		// BY_DATE is used when nothing is stored; a stored name that is not a SortType makes
		// valueOf throw.
		SortType sortType = SortType.valueOf(Settings.getInstance().getValue(ShowModel.SHOW_LIST_SORT_TYPE, SortType.BY_DATE.toString()));
		setSortTypeField(sortType);
	}

	private void setSortTypeField(SortType sortType)
    {
	    // BY_SOLD, and any other value, falls through to the most-sold ordering.
	    if(sortType == SortType.BY_DATE)
		{
	    	currentComparator = COMPARATOR;
		}
		else if(sortType == SortType.BY_TITLE)
		{
			currentComparator = TITLE_COMPARATOR;
		}
		else
		{
			currentComparator = MEST_SOLGT_COMPARATOR;
		}
    }

	/**
	 * Re-sorts the current rows, refreshes the whole table and saves the choice for the next
	 * ShowModel.
	 */
	public void setSortType(SortType sortType)
	{
		setSortTypeField(sortType);
		Collections.sort(data,currentComparator);
		fireTableDataChanged();
		Settings.getInstance().setValue(SHOW_LIST_SORT_TYPE, sortType.toString());
	}

	public int getRowCount()
	{
		return data.size();
	}

	public int getColumnCount()
	{
		return 6;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Show show = data.get(rowIndex);
		switch(columnIndex)
		{
			case(0):
				return show.isKladd();
			case(1):
				return show.getTittel();
			case(2):
				return TextUtil.getDayShortName(show.getDato());
			case(3):
				return show.getDato();
			case(4):
				return show.getTidspunkt();
			case(5):
				return show.getLedig();
			default:
				return null;
		}
	}

	/**
	 * New shows are appended to whatever is already in the list, so this expects disconnect to
	 * have emptied it; isKladd shows are left out.
	 */
	public void connect() throws Exception
    {
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				List<Show> shows = InternalModel.getInstance().getShows(Connection.getInstance().getPartner());
				for(int i = 0; i < shows.size();i++)
				{
					Show show = shows.get(i);
					if(!show.isKladd())
					{
						data.add(show);
					}
				}
				Collections.sort(data, currentComparator);
				fireTableRowsInserted(0,data.size()-1);
			}});
    }

	/**
	 * Row 0 is never suppressed; for titles A, A, B only row 1 returns true.
	 */
	public boolean isSupressed(int row, String tittel)
	{
		if(row==0)
		{
			return false;
		}
		return data.get(row-1).getTittel().equals(tittel);
	}

	public void disconnect()
    {
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				// The size is read before clear so the delete event covers the old rows.
				int size = data.size();
				data.clear();
				fireTableRowsDeleted(0,size-1);
			}});
    }

	public String getDescription()
    {
	    return null;
    }

	/**
	 * A negative index, such as -1 for no selection, gives null instead of throwing.
	 */
	public Show getShowAt(int index)
    {
		return index >= 0?data.get(index):null;
    }

	public void add(final Show show)
    {
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				data.add(show);
				Collections.sort(data, currentComparator);
				fireTableDataChanged();
			}});
    }

	public void remove(final Show show)
    {
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				int index = data.indexOf(show);
				if(index>=0)
				{
					data.remove(index);
					fireTableRowsDeleted(index,index);
				}
			}});
    }

	public void changed(final Show show)
    {
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				// A show found by equals that has become isKladd is removed; otherwise its row is
				// updated from the event's show and the list re-sorted. An unknown show that is
				// not isKladd is added.
				int index = data.indexOf(show);
				if(index >= 0)
				{
					if(show.isKladd())
					{
						data.remove(index);
					}
					else
					{
						data.get(index).update(show);
						Collections.sort(data,currentComparator);
					}
					fireTableDataChanged();
				}
				else if(!show.isKladd())
				{
					data.add(show);
					Collections.sort(data,currentComparator);
					fireTableDataChanged();
				}
			}});
    }

	public void showAdded(Partner partner, Show show)
    {
		// Events while disconnected or for another partner are ignored, and isKladd shows are
		// never added.
		if(Connection.getInstance().isConnected()&&Connection.getInstance().getPartner().equals(partner)&&!show.isKladd())
		{
			add(show);
		}
    }

	public void showRemoved(Partner partner, Show show)
    {
		if(Connection.getInstance().isConnected()&&Connection.getInstance().getPartner().equals(partner))
		{
			remove(show);
		}
    }

	public void showChanged(Partner partner, Show show)
    {
		if(Connection.getInstance().isConnected()&&Connection.getInstance().getPartner().equals(partner))
		{
			changed(show);
		}
    }

	/**
	 * Returns -1 when the show is not in the list, and so does getIndexFor.
	 */
	public int getRow(Show show)
    {
		return data.indexOf(show);
    }

	public int getIndexFor(Show show)
    {
		return data.indexOf(show);
    }
}
