/*
 * Table model listing the members of one artist by first name, last name and membership type. load
 * drops any previous registration with DatabaseWatcher, clears the rows and queries the members on
 * a background thread, passing this model as the DataObjectContainer; a load counter keeps stale
 * results out. The objectsRemoved, objectsAdded and objectsChanged callbacks apply changes to the
 * rows on the Swing event thread, matching members by equality.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

public class ArtistMemberModel extends DXAbstractTableModel<ArtistMember> implements DataObjectContainer {

	/**
	 * Increased by every load; only the result whose id still equals it is added.
	 */
	private int loadCount;

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ArtistMember member = data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return member.getFirstName();
		case 1:
			return member.getLastName();
		default:
			return member.getType();
		}
	}

	public void load(final Artist artist) {
		// Release comes before the new query, so only the members of the newly chosen artist stay
		// tied to this model.
		DatabaseWatcher.getInstance().release(this);
		clear();
		final int loadId = ++loadCount;
		if (artist != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Rows are sorted by first and then last name.
						final List<ArtistMember> members = DataObject.load(ArtistMember.class, ArtistMemberModel.this, "select * from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id order by fornavn, etternavn", artist.getId());
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								if (loadId == loadCount) {
									addAll(members);
								}
							}
						});						
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}

	@Override
	public void objectsRemoved(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					ArtistMember member = (ArtistMember)objects.get(i);
					int index = data.indexOf(member);
					// Members not in the table (index -1) are ignored.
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
					ArtistMember member = (ArtistMember)objects.get(i);
					// Members already present are skipped, so a repeated notice adds no duplicate
					// row; new members go to the end, not into name order.
					if (!data.contains(member)) {
						data.add(member);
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
					ArtistMember member = (ArtistMember)objects.get(i);
					int index = data.indexOf(member);
					if (index >= 0) {
						// The existing row object is updated in place instead of being replaced.
						data.get(index).update(member);
						fireTableRowsUpdated(index, index);
					}
				}
			}
		});
	}
}
