/*
 * Table model that lists the ticket holders of one show, with eight columns per TicketPerson. load
 * fetches rows on a worker thread and adds them on the event dispatch thread. The added, removed
 * and changed callbacks also defer every change to that thread, so the row list is only changed
 * there. cleanup releases the model from DatabaseWatcher and empties it.
 */
package com.dx.ebillett.registration;

import com.dx.common.ExceptionHandler;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

public class ShowRegistrationModel extends DXAbstractTableModel<TicketPerson> implements DataObjectContainer {

    @Override
    public int getColumnCount() {
        // Must match the cases in getValueAt, which throws for any other column.
        return 8;
    }

    /**
     * Returns at once and rows arrive later through invokeLater. A database failure goes to
     * ExceptionHandler and adds no rows.
     */
    public void load(final Show show) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The format call splices an extra where-condition into the TicketPerson.SQL
                    // template, and its placeholder is bound to the show's ID. The model itself is
                    // passed as the container of the loaded objects.
                    final List<TicketPerson> tickets = DataObject.load(TicketPerson.class, ShowRegistrationModel.this, String.format(TicketPerson.SQL, " and ixshow.frs_id = ?"), show.getShowID());
                    // Table models must be changed on the event dispatch thread, not on the loader
                    // thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            addAll(tickets);
                        }
                    });
                } catch (DatabaseException e) {
                    ExceptionHandler.handle(e);
                }
            }
        }).start();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // "Kort" is shown as the check box of its Boolean.
        return columnIndex == 0 ? Boolean.class : super.getColumnClass(columnIndex);
    }

    public Person getPerson(int index) {
        return data.get(index);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        TicketPerson p = data.get(rowIndex);
        switch (columnIndex) {
            case 0: return p.isPrinted();
            case 1: return p.getFirstName();
            case 2: return p.getLastName();
            case 3: return p.getEmail();
            case 4: return p.getMobilePhone();
            case 5: return p.getTicketCategory();
            case 6: return p.getPrice();
            case 7: return TextUtil.formatDateTime(p.getSold());
        }

        throw new IllegalArgumentException("Unknown column: " + columnIndex);
    }

    @Override
    public void cleanup() {
        DatabaseWatcher.getInstance().release(this);
        clear();
    }

    @Override
    public void objectsRemoved(final List<DataObject> objects) {
        // Callbacks may arrive off the event dispatch thread, so removal is deferred to it. The
        // list is read when the runnable runs.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i=0; i<objects.size(); i++) {
                    TicketPerson object = (TicketPerson) objects.get(i);
                    remove(object);
                }
            }
        });
    }

    @Override
    public void objectsAdded(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i=0; i<objects.size(); i++) {
                    TicketPerson ticketPerson = (TicketPerson)objects.get(i);
                    add(ticketPerson);
                }
            }
        });
    }

    @Override
    public void objectsChanged(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i=0; i<objects.size(); i++) {
                    TicketPerson p = (TicketPerson)objects.get(i);
                    // The lookup relies on TicketPerson equality. A changed object that is not
                    // already in the table is ignored, not added.
                    int index = indexOf(p);
                    if (index >= 0) {
                        TicketPerson person = data.get(index);
                        // The existing row object is updated in place from the fresh copy, so
                        // references handed out earlier, such as by getPerson, see the new values.
                        person.update(p);
                        update(p);
                    }
                }
            }
        });
    }
}
