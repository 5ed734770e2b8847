/*
 * Shows the current partner's activity log as a three-column table of time, user and description.
 * The inner model queries the rows on a background thread, newest first, and appends them on the
 * Swing event thread. It also takes entries reported later through the DataObjectContainer
 * callbacks and appends them at the end. When the dialog closes, the model is released from the
 * DatabaseWatcher.
 */
package com.dx.ebillett.util;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.general.gui.ViewerDialog;
import com.dx.ebillett.general.gui.ViewerDialogContent;
import com.dx.gui.SearchAndSortTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Used for viewing the activity logs. Implements ViewerDialogContent so it can be shown in a ViewerDialog.
 * @see ActivityLogAction
 *
 */
public class ActivityLogViewer extends SearchAndSortTable implements ViewerDialogContent {

	private DateFormat dateFormat;
	private Model model;

	public ActivityLogViewer() {
		dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

		model = new Model();
		setModel(model);

		configureColumn(0, "Tid", 100);
		configureColumn(1, "Bruker", 70);
		configureColumn(2, "Handling", 300);
	}

	public void dialogOpened(ViewerDialog source) {}

	public void dialogClosed(ViewerDialog source) {
		DatabaseWatcher.getInstance().release(model);
	}

	private class Model extends AbstractTableModel implements DataObjectContainer {
		private ArrayList<ActivityLogEntry> data = new ArrayList<ActivityLogEntry>();

		public Model() {
			// The query runs off the event thread so the dialog stays responsive. The data list
			// and the table events are only touched inside invokeLater.
			new Thread(new Runnable() {

				public void run() {
					try {
						final List<ActivityLogEntry> entries = DataObject.load(ActivityLogEntry.class, Model.this,
								"select * from aktivitets_log where p_id = ? order by tidspunkt desc", new Object[] {Connection.getInstance().getPartner().getPartnerID()});
						if (entries.size() > 0) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									data.addAll(entries);
									// The loaded entries fill rows from 0. For example, 5 entries
									// fire rows 0 to 4.
									fireTableRowsInserted(0, entries.size() -1);
								}
							});
						}
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}

		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return 3;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			ActivityLogEntry entry = data.get(rowIndex);

			switch(columnIndex) {
			case 0:
				// Times are formatted with the short date and short time style of the default
				// locale.
				return dateFormat.format(entry.getTime());
			case 1:
				return entry.getUser();
			case 2:
				return entry.getDescription();
			default:
				return entry.getDescription();
			}
		}

		public void objectsRemoved(List<DataObject> objects) {
		}

		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						ActivityLogEntry entry = (ActivityLogEntry) objects.get(i);
						data.add(entry);
					}
					// Only the new tail is announced. With 10 rows and 3 added, data grows to 13
					// and rows 10 to 12 are fired. Added entries go at the end, even though the
					// initial load is newest first.
					fireTableRowsInserted(data.size() - objects.size(), data.size() -1 );
				}
			});
		}

		public void objectsChanged(List<DataObject> objects) {
		}
	}
}
