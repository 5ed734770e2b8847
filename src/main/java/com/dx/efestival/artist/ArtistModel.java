/*
 * Table model for the artist list of the current partner, with eleven columns from name and status
 * to food. load runs one query on a background thread that joins the management and agency
 * supplier names, then adds the result on the Swing event thread. As a DataObjectContainer passed
 * to DataObject.load, it receives remove, add and change notices and applies them to its rows on
 * the event thread; cleanup releases the model from DatabaseWatcher and empties it.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

public class ArtistModel extends DXAbstractTableModel<Artist> implements DataObjectContainer {

	/**
	 * Rows are added to whatever is already in the table; load does not clear first.
	 */
	public void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Both supplier joins are left joins, so an artist without management or
					// agency is still listed, with null in those columns.
					final List<Artist> artists = DataObject.load(Artist.class, ArtistModel.this, "select *, sup1.navn as management, sup2.navn as agency from artist left join leverandor sup1 on artist.management_id = sup1.id left join leverandor sup2 on artist.byraa_id = sup2.id where artist.partner_id = ? order by artist.navn", Connection.getInstance().getPartner().getPartnerID());
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							addAll(artists);
						}
					});
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}
	
	@Override
	public int getColumnCount() {
		return 11;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Artist artist = data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return artist.getName();
		case 1:
			return artist.getStatus();
		case 2:
			return artist.getManagement();
		case 3:
			return artist.getAgency();
		case 4:
			return artist.getAdr1();
		case 5:
			return artist.getAdr2();
		case 6:
			return artist.getPostalCode();
		case 7:
			return artist.getPost();
		case 8:
			return artist.getEmail();
		case 9:
			return artist.getNationality();
		case 10:
			return artist.getFood();
		default:
			// Indexes outside 0 to 10 show an empty cell.
			return null;
		}
	}

	@Override
	public void objectsRemoved(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					Artist artist = (Artist)objects.get(i);
					// Artists are matched by equality; one not in the table (index -1) is ignored.
					int index = data.indexOf(artist);
					if (index >= 0) {
						data.remove(index);
						fireTableRowsDeleted(index, index);
					}
				}
			}
		});
	}

	@Override
	public void objectsAdded(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					Artist artist = (Artist)objects.get(i);
					// Artists already present are skipped, so a repeated notice adds no duplicate
					// row; new artists are appended at the end rather than in name order.
					if (!data.contains(artist)) {
						data.add(artist);
						int index = data.size() - 1;
						fireTableRowsInserted(index, index);
					}
				}
			}
		});
	}

	@Override
	public void objectsChanged(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					Artist artist = (Artist)objects.get(i);
					int index = data.indexOf(artist);
					if (index >= 0) {
						// The existing row object takes the new values in place and only that row
						// is repainted.
						data.get(index).update(artist);
						fireTableRowsUpdated(index, index);
					}
				}
			}
		});
	}

	public void cleanup() {
		// Releases this model before clearing, so DatabaseWatcher no longer holds it as a
		// container.
		DatabaseWatcher.getInstance().release(this);
		clear();
	}
	
}
