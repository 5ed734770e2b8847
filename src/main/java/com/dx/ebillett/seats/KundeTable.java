/*
 * Shows the current partner's customers in a table, loaded from the database by name order when
 * the table is built, optionally limited to credit customers. Pressing Enter, or double-clicking
 * with a row selected, sends a plain ActionEvent to every registered listener, and those listeners
 * read the choice through getSelectedKunde. The table can be sorted, so view rows are mapped to
 * model rows through getOrigRow and getOrigSelectedRow before the inner Model is read. createKunde
 * stores a new record on a worker thread and then adds and selects it on the event thread. remove
 * also changes the model on the event thread.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Kunde;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.Searchable;
import com.dx.gui.SpeedSearch;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class KundeTable extends SearchAndSortTable implements Searchable
{
    /**
     * Holds the customer list; both the table view and the methods below read it.
     */
    private Model model;
    private ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();
    /**
     * The Model constructor reads this flag, so it must be set before the model is created.
     */
    private boolean kreditt;

    public KundeTable(boolean kreditt) throws DatabaseException
    {
        this.kreditt = kreditt;
        model = new Model();
        setModel(model);
        // Turned off after setModel has built the three columns, so later model structure events
        // do not rebuild them and lose the headers and widths set below.
        setAutoCreateColumnsFromModel(false);
        TableColumnModel columnModel = getColumnModel();
        columnModel.getColumn(0).setHeaderValue("Navn");
        columnModel.getColumn(0).setPreferredWidth(120);
        columnModel.getColumn(1).setHeaderValue("Telefon");
        columnModel.getColumn(1).setPreferredWidth(120);
        columnModel.getColumn(2).setHeaderValue("epost");
        columnModel.getColumn(2).setPreferredWidth(120);
        // With auto-resize off, each column keeps its 120-pixel width and the table scrolls
        // sideways if needed.
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setShowGrid(false);
        // Typed keys go to SpeedSearch, with this table as its Searchable, so its search method
        // below runs on them.
        addKeyListener(new SpeedSearch(this));
        addKeyListener(new KeyAdapter()
        {

            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    doActionPerformed();
                }
            }

        });

        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Requires a selected row, so a double-click on empty space does not fire
                // listeners with no customer to read.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1 && getSelectedRow() >= 0)
                {
                    doActionPerformed();
                }
            }
        });
    }

    public Kunde getSelectedKunde()
    {
        // Maps the selected view row to its model row; with no selection the index is negative and
        // Model.get returns null.
        return model.get(getOrigSelectedRow());
    }

    public Component getComponent()
    {
        return this;
    }

    public void addActionListener(ActionListener actionListener)
    {
        actionListeners.add(actionListener);
    }

    public void removeActionListener(ActionListener actionListener)
    {
        actionListeners.remove(actionListener);
    }

    private void doActionPerformed()
    {
        ActionEvent e = new ActionEvent(this, 0, null);
        // Listeners are called in the order they were added, all with the same event.
        for (int i = 0; i < actionListeners.size(); i++)
        {
            actionListeners.get(i).actionPerformed(e);
        }
    }

    /**
     * Selects only the first customer whose name contains the text, ignoring case, scanning the
     * rows in the order shown. If nothing matches, the selection is left unchanged.
     */
    public void search(String s)
    {
        int size = getRowCount();
        for (int i = 0; i < size; i++)
        {
            Kunde kunde = model.get(getOrigRow(i));
            // Lower-casing on every pass gives the same value each time; only the first match is
            // selected.
            s = s.toLowerCase();
            if (kunde.getName().toLowerCase().contains(s))
            {
                getSelectionModel().setSelectionInterval(i, i);
                return;
            }
        }
    }

    public void selectedRowChanged()
    {
        // Fires an update for the selected model row so the view redraws changes made to that
        // customer object.
        model.rowChanged(getOrigSelectedRow());
    }

    public void createKunde()
    {
        // The insert runs off the event thread so the database call does not freeze the UI; the
        // model is then changed only inside invokeLater.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // A new customer starts with the name "Ny" and the other three fields null.
                    final Kunde kunde = new Kunde("Ny", null, null, null);
                    kunde.create();
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            model.add(kunde);
                            // add always appends, so the new customer is the last model row even
                            // though loaded rows are sorted by name. The view row showing it is
                            // found through getOrigRow, since the view may be sorted.
                            for (int i = 0; i < getRowCount(); i++)
                            {
                                if (getOrigRow(i) == model.getRowCount() - 1)
                                {
                                    getSelectionModel().setSelectionInterval(i, i);
                                    GuiUtil.scrollVerticallyTo(KundeTable.this, i);
                                }
                            }
                        }
                    });
                }
                catch (DatabaseException e)
                {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    public void remove(final Kunde kunde)
    {
        // Queued on the event thread so callers on worker threads do not change the model while
        // Swing reads it.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                model.remove(kunde);
            }
        });
    }

    private class Model extends AbstractTableModel
    {
        private ArrayList<Kunde> data = new ArrayList<Kunde>();

        public Model() throws DatabaseException
        {
            // The credit filter is added only when kreditt is true, e.g. "where p_id = ?  and
            // kreditt order by navn"; the partner ID is bound to the single placeholder.
            data.addAll(DataObject
                .load(Kunde.class, "select * from kunde where p_id = ? " + (kreditt ? " and kreditt" : "")
                    + " order by navn", new Object[] { Connection.getInstance().getPartner().getPartnerID() }));
        }

        public int getRowCount()
        {
            return data.size();
        }

        public int getColumnCount()
        {
            // Three columns, matching the name, phone and e-mail headers set in the table
            // constructor.
            return 3;
        }

        public void add(Kunde kunde)
        {
            data.add(kunde);
            // The appended row is always the last index, so only that single row is reported as
            // inserted.
            fireTableRowsInserted(data.size() - 1, data.size() - 1);
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Kunde kunde = data.get(rowIndex);
            switch (columnIndex)
            {
                case 0:
                    return kunde.getName();
                case 1:
                    return kunde.getTlf();
                case 2:
                    return kunde.getEmail();
            }
            return null;
        }

        public Kunde get(int i)
        {
            // A negative index, such as when nothing is selected, gives null instead of an
            // exception.
            return (i >= 0 ? data.get(i) : null);
        }

        public void rowChanged(int row)
        {
            fireTableRowsUpdated(row, row);
        }

        public void remove(Kunde kunde)
        {
            // indexOf compares with Kunde.equals; only the first match is removed, and a customer
            // not in the list is ignored.
            int i = data.indexOf(kunde);
            if (i >= 0)
            {
                data.remove(i);
                fireTableRowsDeleted(i, i);
            }
        }

    }

}
