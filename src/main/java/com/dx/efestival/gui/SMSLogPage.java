/*
 * Shows the SMS messages logged for one person in a four-column table of status, mobile number,
 * send time and message text. select empties the model and, for a non-null person, loads that
 * person's messages with their delivery status on a background thread, then adds them to the model
 * on the event thread. objectsAdded puts entries pushed in later at the top of the list. Both
 * paths call window.updateTitle, so setEfestivalWindow must be called before either one runs.
 * Status is drawn as an icon, and tooltips show the wrapped message text or the message for the
 * status code.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.SMSLogEntry;
import com.dx.gui.ChangeListener;
import com.dx.gui.ColumnModelCreator;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchableAndSortableTableModel;
import com.dx.gui.StripedScrollPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Vis sendte meldinger
 */
public class SMSLogPage implements DetailPage<Person> ,DataObjectContainer {

	/**
	 * Rows of SMSLogEntry, with column 0 holding the status, 1 the mobile number, 2 the formatted
	 * send time and 3 the message text.
	 */
	private Model model = new Model();
	private SearchAndSortTable table = new SearchAndSortTable(model) {
		// Returns a tooltip only for the status and message columns. For any other column, or a
		// row index below 0 (pointer past the last row), it returns null.
		public String getToolTipText(MouseEvent event)
		{
			int row = GuiUtil.getRowForY(this,event.getY());
			int column = GuiUtil.getColumnForX(this,event.getX());

			if (row >= 0)
			{
				if (column == 3)
				{
					Object value = this.getModel().getValueAt(row,column);
					// The text is wrapped at 50 characters and put in HTML, so a long message
					// shows as several tooltip lines instead of one wide line.
					return value != null ? String.format("<html><body>%s</body></html>",
											GuiUtil.breakLinesForHtml(value.toString(),50)) : null;
				} else if (column == 0)
				{
					Object status = this.getModel().getValueAt(row,column);
					// The cast needs getStatus to return an Integer, because column 0 passes that
					// value through unchanged.
					return status != null ? SMSLogEntry.getMessageForCode((Integer) status) : null;
				}
			}
			return null;
		}

	};
	/**
	 * Short date and short time, used only for the displayed and searched text of column 2.
	 * Sorting uses the raw date.
	 */
	private DateFormat dateFormat =   SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT,SimpleDateFormat.SHORT);
	private EfestivalWindow window;
	private StripedScrollPane scrollPane = new StripedScrollPane(table);

	public SMSLogPage()
	{
		// A width of -1 and a height of 220 set a preferred height of 220 pixels for the scroll
		// pane.
		scrollPane.setPreferredSize(new Dimension(-1,220));
		table.setRenderer(new Renderer());
	}

	public boolean validate() throws DatabaseException
	{
		return true;
	}

	public boolean validateValues() throws DatabaseException
	{
		return true;
	}

	public String getName()
	{
		return "SMS";
	}

	public JComponent getComponent()
	{
		return scrollPane;
	}

	public void select (final Person person)
	{
		// Releases this page from DatabaseWatcher before the load below passes the page as its
		// DataObjectContainer for the new person.
		DatabaseWatcher.getInstance().release(this);
		// The clear is queued on the event thread before the load starts. The addAll is queued
		// only after the load finishes, so the clear always runs first and rows from the previous
		// person never mix with the new ones.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				model.clear();
			}
		});
		// With a null person the table is just left empty.
		if (person != null)
		{
			new Thread(new Runnable() {
				public void run()
				{
					try
					{
						// The left join keeps messages that have no smslog row, with a null
						// delivery status. Only messages sent after 1970-01-01 are included, with
						// the highest melding id first.
						final List<SMSLogEntry> list = DataObject.load(SMSLogEntry.class,SMSLogPage.this,"select melding.*, smslog.delivery_status from melding left join smslog on melding.mid = smslog.id where person_id = ? and sendt > '1970-01-01' order by melding.id desc",person.getId());
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								model.addAll(list);
								window.updateTitle(SMSLogPage.this);
							}
						});
					} catch (DatabaseException e)
					{
						// On failure the error is shown and the table stays empty.
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}

	public void saveValues() throws DatabaseException
	{
	}

	public String getAdditionalInformation()
	{
		// Suffix for the page title, for example "(3)" when three rows are loaded.
		return String.format("(%d)", model.getRowCount());
	}

	public void setEfestivalWindow(EfestivalWindow window)
	{
		this.window = window;
	}

	public void cleanup()
	{
		DatabaseWatcher.getInstance().release(this);
	}

	public void changed(Person object)
	{
	}

	public boolean isChanged()
	{
		return false;
	}

	public void clearChanges()
	{
	}

	public void addChangeListener(ChangeListener listener)
	{
	}

	public void removeChangeListener(ChangeListener listener)
	{
	}

	public void objectsRemoved(List<DataObject> objects)
	{
	}

	public void objectsAdded(final List<DataObject> objects)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// Each entry is inserted at index 0, so the pushed list [a, b, c] ends up as c, b,
				// a above the existing rows. Every object must be an SMSLogEntry or the cast
				// fails.
				for (int i = 0; i < objects.size();i++)
				{
					SMSLogEntry entry = (SMSLogEntry) objects.get(i);
					model.insert(0,entry);
				}
				window.updateTitle(SMSLogPage.this);
			}
		});
	}

	public void objectsChanged(List<DataObject> objects)
	{
	}

	/**
	 * Table model over the loaded entries. Display and search use the formatted values, while
	 * sorting uses the raw status, number, date and text.
	 */
	private class Model extends DXAbstractTableModel<SMSLogEntry> implements ColumnModelCreator,SearchableAndSortableTableModel {

		public int getColumnCount()
		{
			return 4;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			SMSLogEntry logEntry = data.get(rowIndex);

			switch (columnIndex)
			{
				// The status can be null when no smslog row matched. The renderer and the tooltip
				// both treat null as "no status".
				case 0 : return logEntry.getStatus();
				case 1 : return logEntry.getMobil();
				case 2 : return dateFormat.format(logEntry.getSendt());
				// Column 3 and any higher index fall to the message text.
				default : return logEntry.getMelding();
			}
		}

		/**
		 * Preferred pixel widths: a narrow 20 for the status icon and the widest for the message.
		 */
		public int getPrefferedWith(int column)
		{
			switch (column)
			{
				case 0 : return 20;
				case 1 : return 100;
				case 2 : return 100;
				default : return 300;
			}
		}

		public String getHeaderValue(int column)
		{
			switch (column)
			{
				case 0 : return "";
				case 1 : return "Mobil";
				case 2 : return "Tidspunkt";
				default : return "Melding";
			}
		}

		public String getSearchValue(int row, int column)
		{
			// The date is searched in its formatted form, so a search must match the short
			// date-time text shown in the cell.
			Object value = getValueAt(row,column);
			return value != null ? value.toString() : null;
		}

		public Comparable getSortValue(int row, int column)
		{
			SMSLogEntry logEntry = data.get(row);

			switch (column)
			{
				case 0 : return logEntry.getStatus();
				case 1 : return logEntry.getMobil();
				// Sorts by the Date object, so the column orders by time and not by the formatted
				// string.
				case 2 : return logEntry.getSendt();
				default : return logEntry.getMelding();
			}
		}

	}

	/**
	 * Renders column 0 as an icon with no text: status 200 gets accept.png and any other non-null
	 * code gets error.png.
	 */
	private class Renderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			// The renderer component is reused for every cell, so the icon is cleared first.
			// Without this, an icon from a status cell would appear in the other columns.
			setIcon(null);
			if (column == 0 && value != null)
			{
				Integer status = (Integer) value;
				setText("");
				if (status.intValue() == 200)
				{
					setIcon(ImageLoader.loadImageIcon("icons","accept.png"));
				} else
				{
					setIcon(ImageLoader.loadImageIcon("icons","error.png"));
				}
			}
			return this;
		}
	}
}
