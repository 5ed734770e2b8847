/*
 * Shows, in a two-column table, the shows a person has taken part in through activities, newest
 * first. select hands the person to a ThreadPump task that loads the rows from the database and
 * posts the table update to the Swing event thread. A null person just clears the table. The model
 * is also a DataObjectContainer, so later add and remove notifications for entries are merged into
 * the same row list on the event thread.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.ThreadPump;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.util.List;

import javax.swing.SwingUtilities;

public class TopTourHistoryTable extends DXTable {
    private Model model = new Model();

    private ThreadPump pump = new ThreadPump();

    public TopTourHistoryTable(){
        super();
        setModel(model);

        configureColumn(0, "Topptur", 200);
        configureColumn(1, "Topper", 200);
    }

    public void select(Person person){
        // The load runs inside HistorySelctor through the pump, and database errors are reported
        // there with GuiUtil.showError, not thrown back to the caller.
        pump.run(new HistorySelctor(person));
    }

    private class HistorySelctor implements Runnable {
        private Person person;

        private HistorySelctor(Person person) {
            this.person = person;
        }

        public void run(){
            try{
                model.load(person);
            } catch(DatabaseException e){
                GuiUtil.showError(e);
            }
        }
    }

    private class Model extends DXAbstractTableModel<TopTourHistoryEntry> implements DataObjectContainer {
        public void load(Person person) throws DatabaseException {
            // Runs on every call, including a null person, before this model is passed as the
            // container to the next load.
            DatabaseWatcher.getInstance().release(this);

            if (person != null){
                // Joins the person's activity links to their activities and shows, keeps only
                // shows with registrering set, and sorts by show date, newest first.
                final List<TopTourHistoryEntry> list = DataObject.load(TopTourHistoryEntry.class, this,
                        "select ixshow.frs_id, ixshow.dato, ixshow.tittel, aktivitet.id, aktivitet.navn from ixshow, " +
                                "aktivitet, aktivitet_person where aktivitet_person.person_id = ? and " +
                                "aktivitet_person.aktivitet_id = aktivitet.id and aktivitet.frs_id = ixshow.frs_id " +
                                "and ixshow.registrering is true " +
                                "order by ixshow.dato desc", new Object[]{person.getId()});

                // The list is final so the event-thread task can swap the rows in one step: clear,
                // then addAll.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        clear();
                        addAll(list);
                    }
                });
            } else{
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        clear();
                    }
                });
            }
        }

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            TopTourHistoryEntry entry = get(rowIndex);
            // Any column other than 0 returns the activity.
            return (columnIndex == 0) ? entry.getShow(): entry.getActivity();
        }

        public void objectsRemoved(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    for (int i =0; i < objects.size(); i++){
                        TopTourHistoryEntry entry = (TopTourHistoryEntry)objects.get(i);
                        // Only entries already in the table are removed; the others in the
                        // notification are ignored.
                        if (data.contains(entry)){
                            remove(entry);
                        }
                    }
                }
            });
        }

        public void objectsChanged(List<DataObject> objects) {
        }

        public void objectsAdded(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    for (int i =0; i < objects.size(); i++){
                        TopTourHistoryEntry entry = (TopTourHistoryEntry)objects.get(i);
                        // The contains check stops an entry that is already listed from being
                        // added a second time.
                        if (!data.contains(entry)){
                            add(entry);
                        }
                    }
                }
            });
        }
    }
}
