/*
 * Table model holding the connected partner's orders, loaded on a worker thread and kept in step
 * with database change callbacks. load clears the rows and queries the orders ordered by start
 * date, passing the model itself to the loader as a DataObjectContainer. The objectsRemoved,
 * objectsAdded and objectsChanged callbacks and the initial fill all move onto the Swing event
 * thread before they touch data, so the list is changed only on the thread that renders it.
 * cleanup releases the model from the DatabaseWatcher and empties it.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.gui.DXAbstractTableModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.SwingUtilities;

public class OrdreModel extends DXAbstractTableModel<Ordre> implements DataObjectContainer {

	/**
	 * Short, locale-dependent date style for the from and to columns; a missing date is shown as
	 * an empty string.
	 */
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
	
	public OrdreModel() {
		load();
	} 

	public void load() {
		// Releasing and clearing first means a reload starts from an empty table before the new
		// rows arrive.
		cleanup();
		new Thread(new Runnable() {
			public void run() {
				try {
					final List<Ordre> ordrer = DataObject.load(Ordre.class, OrdreModel.this, "select * from ordre where p_id = ? order by fra",
						new Object[] { Long.valueOf(Connection.getInstance().getPartner().getPartnerID()) });
					
					// The query runs on the worker thread, but the rows are added on the event
					// thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							addAll(ordrer);
						}
					});
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public int getColumnCount() {
		return 5;
	}

	public void cleanup() {
		DatabaseWatcher.getInstance().release(this);
		clear();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Ordre ordre = data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return ordre.getName();
		case 1:
			return ordre.getOrdreNummer();
		case 2:
			return ordre.getFrom() == null ? "" : dateFormat.format(ordre.getFrom());
		case 3:
			return ordre.getTo() == null ? "" : dateFormat.format(ordre.getTo());
		}
		// Any column other than 0 to 3 yields the Ordre.Status, which the manager's renderer casts
		// for column 4.
		return ordre.getStatus();
	}

	public void objectsRemoved(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {		
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					Ordre ordre = (Ordre)objects.get(i);
					// Orders not held in the table are skipped, and objectsAdded likewise ignores
					// orders already present, so a repeated notification changes nothing.
					if (data.contains(ordre))
						remove(ordre);
				}			
			}
		});
	}

	public void objectsAdded(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {		
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					Ordre ordre = (Ordre)objects.get(i);
					if (!data.contains(ordre))
						add(ordre);
				}			
			}
		});
	}

	public void objectsChanged(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {		
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					Ordre ordre = (Ordre)objects.get(i);
					// The incoming order is matched to the held instance by indexOf, so its state
					// is copied into the object the table already shows before the row update
					// fires.
					int index = data.indexOf(ordre);
					if (index >= 0) {
						Ordre currentOrdre = data.get(index);
						currentOrdre.update(ordre);
						update(ordre);
					}	
				}			
			}
		});
	}

}
