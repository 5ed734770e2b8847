/*
 * Backs the vehicle/driver table with the fulfillment rows of one transport activity. load fetches
 * them with one query on a worker thread and swaps them in on the event thread. The objectsAdded,
 * objectsRemoved and objectsChanged callbacks then keep the list current, and each of them also
 * posts its work to the event thread. clearAndRelease empties the list and ends the
 * DatabaseWatcher registration.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Description: Tablemodell for tabellen med bil/sjåføre i et transportdetaljvindu.
 *
 **/
public class TransportFulfillmentTableModel extends DXAbstractTableModel<TransportFulfillment>  implements DataObjectContainer {
    public int getColumnCount() {
        return 3;
    }

    /**
     * Column 0 is the vehicle and 1 the registration; 2 and any higher index fall to the driver
     * name.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        TransportFulfillment transportFulfillment = data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return transportFulfillment.getVehicle();
            case 1:
                return transportFulfillment.getRegistration();
            default:
                return transportFulfillment.getName();
        }
    }
    
    public void load(final TransportActivity activity) {
        new Thread(new Runnable() {
            public void run() {
                // Drops the registration from any earlier load before this model is passed as the
                // container of the new one.
                DatabaseWatcher.getInstance().release(TransportFulfillmentTableModel.this);
                try {
                    // The person join is a left join, so a fulfillment with no driver still yields
                    // a row with null name columns. aktivitet and transportmiddel are inner joins
                    // through the where clause, and the single ? takes the activity id.
                    final List<TransportFulfillment> list = DataObject.load(TransportFulfillment.class,
                            TransportFulfillmentTableModel.this,
                            "select transport_transportmiddel_sjafor.*, person.fornavn, person.etternavn, aktivitet.navn as aktivitet_navn, transportmiddel.navn as transportmiddel_navn, transportmiddel.typegodkjenning, " +
                            "aktivitet.tid_fra as aktivitet_start, aktivitet.tid_til as aktivitet_slutt from transport_transportmiddel_sjafor " +
                            "left join person on transport_transportmiddel_sjafor.person_id = person.id, aktivitet, transportmiddel where aktivitet.id = ? and aktivitet.id = transport_transportmiddel_sjafor.aktivitet_id and " +
                            "transport_transportmiddel_sjafor.transportmiddel_id = transportmiddel.id",
                            new Object[] { activity.getId() });
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Clearing and adding in one event-thread task means the table never
                            // shows old and new rows mixed.
                            clear();
                            addAll(list);
                        }
                    });
                } catch (DatabaseException e) {
                    // On failure the previous rows stay in the table.
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }
    
    public void clearAndRelease() {
        clear();
        DatabaseWatcher.getInstance().release(this);
    }
    
    public void objectsRemoved(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
             public void run() {
                 for (int i=0; i<objects.size(); i++) {
                     TransportFulfillmentTableModel.this.remove((TransportFulfillment) objects.get(i));
                 }
             }
        });
    }
    
    public void objectsAdded(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i=0; i<objects.size(); i++) {
                    add((TransportFulfillment) objects.get(i));
                }
            }
        });
    }
    
    /**
     * Only objects already in the list are handled. Each matching row copies the incoming values
     * into the instance the model holds and then signals a row update; objects that are not found
     * are skipped.
     */
    public void objectsChanged(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i=0; i<objects.size(); i++) {
                    TransportFulfillment transportFulfillment = (TransportFulfillment) objects.get(i);
                    int index = indexOf(transportFulfillment);
                    if (index >= 0) {
                        get(index).update(transportFulfillment);
                        update(transportFulfillment);
                    }
                }
            }
        });
    }

}
