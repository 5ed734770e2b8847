/*
 * Lists the current partner's booking places as table rows and keeps them in step with database
 * change notifications. load runs the query on a new thread and then appends the rows on the Swing
 * event thread. The objectsAdded, objectsRemoved and objectsChanged callbacks also defer their
 * work through invokeLater, so the data list and the table events are handled on the event thread.
 * cleanup releases the model from the DatabaseWatcher, and load calls it before each reload.
 */
package com.dx.efestival.booking;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

public class BookingPlaceModel extends DXAbstractTableModel<BookingPlace> implements DataObjectContainer {

    public BookingPlaceModel() {
        load();
    }

    @Override
    public int getColumnCount() {
        // Nine columns, matching the cases in getValueAt, where column 8 falls to the default
        // branch.
        return 9;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        BookingPlace place = data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return place.getName();
            case 1:
                return place.getAdress1();
            case 2:
                return place.getAdress2();
            case 3:
                return place.getPostalCode();
            case 4:
                return place.getPost();
            case 5:
                return place.getContact();
            case 6:
                return place.getTelephone();
            case 7:
                return place.getFax();

            // Column 8, and any index not listed above, shows the email.
            default:
                return place.getEmail();
        }
    }

    @Override
    public void cleanup() {
        DatabaseWatcher.getInstance().release(this);
    }

    @Override
    public void objectsRemoved(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    BookingPlace object = (BookingPlace) objects.get(i);
                    // Found by equals; objects not in the table are skipped. The index is looked
                    // up again for each object, so earlier removals shifting the rows do no harm.
                    int index = data.indexOf(object);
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
                    BookingPlace object = (BookingPlace) objects.get(i);
                    // Objects already present, by equals, are ignored. New ones are appended at
                    // the end, not placed in the query's name order.
                    if (!data.contains(object)) {
                        data.add(object);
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
                    BookingPlace object = (BookingPlace) objects.get(i);
                    int index = data.indexOf(object);
                    if (index >= 0) {
                        BookingPlace local = data.get(index);
                        // Copies the new values into the existing instance rather than replacing
                        // it, so the row keeps the same object.
                        local.update(object);
                        fireTableRowsUpdated(index, index);
                    }
                }
            }
        });
    }

    @Override
    public void load() {
        // Releases the watcher registration and calls clear() before the new query starts.
        cleanup();
        clear();


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses 0 as the order id when no project is open.
                    long ordreID = ProjectSelectionManager.getInstance().isProjectOpen() ?
                            ProjectSelectionManager.getInstance().getOrdre().getOrdreID() :
                            0;

                    // Counts each place's room allocations for the given order as antall. Because
                    // the order condition sits in the left join and not in the where clause,
                    // places without allocations still appear, with a count of 0. Rows are limited
                    // to the current partner, one per place, sorted by name.
                    final List<BookingPlace> list = DataObject.load(BookingPlace.class, BookingPlaceModel.this, 
                            "select overnattingssted.*, count(romtildeling.overnattingssted_id) as antall from overnattingssted left join romtildeling on overnattingssted.id = romtildeling.overnattingssted_id and romtildeling.ordre_id = ? where partner_id = ? group by overnattingssted.id order by overnattingssted.navn",
                            new Object[]{ordreID, Connection.getInstance().getPartner().getPartnerID()});
                    // An empty result never reaches the event thread, so no insert event is fired.
                    if (list.size() > 0) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                data.addAll(list);
                                // Fires one insert event for all appended rows, for example rows 0
                                // to 4 for five places.
                                fireTableRowsInserted(0, data.size() - 1);
                            }
                        });
                    }
                } catch (DatabaseException e) {
                    // On a query failure the error is shown and no rows are added.
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }


}
