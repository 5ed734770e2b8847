/*
 * Feeds the transport-assignment table with eight columns per activity and supplies the header
 * text and preferred width for each column. Edits and row removals are also reported to the
 * TransportManager given at construction.
 */
package com.dx.efestival.gui;

import com.dx.efestival.model.TransportActivity;
import com.dx.gui.ColumnModelCreator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description: Tablemodell for tabellen med aktiviteter (transportoppdrag).
 *
 **/
public class TransportTableModel extends StandardDataobjectTableModel<TransportActivity> implements ColumnModelCreator {
    private DateFormat dateFormat;
    private TransportManager transportManager;

    public TransportTableModel(TransportManager transportManager) {
        dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
        this.transportManager = transportManager;
    }

    public int getColumnCount() {
        return 8;
    }

    /**
     * Column 2 formats the start as a short date and time in the default locale, or gives an empty
     * string when there is no start; column 7 and any higher index fall to the description.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        TransportActivity transportActivity = data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return transportActivity.isFulfilled();
            case 1:
                return transportActivity.getNavn();
            case 2:
                Date start = transportActivity.getStartDateTime();
                return start == null ? "" : dateFormat.format(start);
            case 3:
                return transportActivity.getFromLocation();
            case 4:
                return transportActivity.getToLocation();
            case 5:
                return transportActivity.getPassengers();
            case 6:
                return transportActivity.getGoods();
            default:
                return transportActivity.getDescription();
        }
    }

    /**
     * Widths follow the same column order as getValueAt: 18 for the fulfilled flag, up to 300 for
     * the description, which also applies to any index above 6.
     */
    public int getPrefferedWith(int column) {
        switch (column) {
            case 0: return 18;
            case 1: return 200;
            case 2: return 100;
            case 3: return 150;
            case 4: return 150;
            case 5: return 40;
            case 6: return 60;
            default: return 300;
        }
    }
    
    /**
     * The base class handles the change first, and then the manager is told about the same object.
     */
    public void changed(TransportActivity object) {
        super.changed(object);
        transportManager.objectChanged(object);
    }
   
    /**
     * The activity is read before super.remove, so the manager is told about the row's object
     * while it is still in the list; a slot holding null is removed without telling the manager.
     */
    public void remove(int row) {
        TransportActivity transportActivity = data.get(row);
        if (transportActivity != null) {
            transportManager.objectDeleted(transportActivity);
        }
        super.remove(row);
    }
    
    public String getHeaderValue(int column) {
        switch (column) {
            case 0: return "";
            case 1: return "Navn";
            case 2: return "Tidspunkt";
            case 3: return "Fra";
            case 4: return "Til";
            case 5: return "Psg";
            case 6: return "Kolli";
            default: return "Beskrivelse";
        }
    }
}
