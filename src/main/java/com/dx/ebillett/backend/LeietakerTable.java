/*
 * Shows the current partner's tenants in a sortable, speed-searchable, single-selection table. An
 * inner model copies OrdreCache's tenant list and then follows the cache's add, remove and change
 * events, applying each one on the event thread through invokeLater. Row indices from the sorted
 * view are turned into model indices with getOrigRow and getOrigSelectedRow before the list is
 * read. The owning window must call cleanup when it closes, so the model is detached from the
 * cache.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.ebillett.backend.models.Leietaker;
import com.dx.ebillett.backend.models.LeietakerListener;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.Searchable;
import com.dx.gui.SpeedSearch;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Table of the current partner's tenants, kept current from OrdreCache. A double click goes to the
 * action listener, or opens the tenant editor when none is set.
 */
public class LeietakerTable extends JScrollPane implements Searchable {

    private static final String[] COLUMNS = {"Navn", "Kontaktperson", "Telefon", "Epost"};
    private SearchAndSortTable table = new SearchAndSortTable();
    private Model model = new Model();
    /**
     * When set, a double click is handed to this listener instead of opening the tenant editor.
     */
    private ActionListener actionListener;

    public LeietakerTable() {
        table.setModel(model);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        for (int i = 0; i < COLUMNS.length; i++) {
            table.getColumnModel().getColumn(i).setHeaderValue(COLUMNS[i]);
        }
        table.getColumnModel().getColumn(0).setPreferredWidth(200);
        table.setShowGrid(false);
        table.setShowVerticalLines(true);
        setViewportView(table);
        getViewport().setBackground(Color.white);
        // SpeedSearch calls back into search with the text the user types.
        table.addKeyListener(new SpeedSearch(this));
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Acts only on a double left click while a tenant is selected; right clicks and
                // single clicks are ignored.
                if (e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(e) && getSelectedLeietaker() != null) {
                    if (actionListener != null) {
                        actionListener.actionPerformed(new ActionEvent(LeietakerTable.this, 1, ""));
                    } else {
                        // The fully qualified name is needed because the model class Leietaker is
                        // imported under the same simple name.
                        new com.dx.ebillett.backend.Leietaker(GuiUtil.getMainFrame(), getSelectedLeietaker(), false).display();
                    }
                }
            }
        });
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public Leietaker getSelectedLeietaker() {
        // The range check turns a negative index, which covers no selection, or an index past the
        // list into null.
        int row = table.getOrigSelectedRow();
        return row >= 0 && row < model.data.size() ? model.data.get(row) : null;
    }

    public void addSelectionListener(ListSelectionListener listener) {
        table.getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Stops listening to the cache.
     */
    public void cleanup() {
        OrdreCache.getInstance().removeLeietakerListener(model);
    }

    @Override
    public Component getComponent() {
        return table;
    }

    /**
     * Selects the first tenant whose name contains the text, ignoring case.
     */
    @Override
    public void search(String text) {
        // Walks the rows in view order, so the hit is the top-most visible match, and maps each
        // view row to its model index; the selection is set on view row i. Example: sorted by
        // name, typing "ber" selects the first row from the top whose name contains "ber" in any
        // case. Rows with no name are skipped, and nothing changes when no row matches.
        for (int i = 0; i < table.getRowCount(); i++) {
            Leietaker l = model.data.get(table.getOrigRow(i));
            if (l.getNavn() != null && l.getNavn().toLowerCase().contains(text.toLowerCase())) {
                table.getSelectionModel().setSelectionInterval(i, i);
                table.scrollRectToVisible(table.getCellRect(i, 0, true));
                return;
            }
        }
    }

    private class Model extends AbstractTableModel implements LeietakerListener {

        /**
         * A snapshot of the cache's tenants, taken before the constructor registers the listener;
         * after that the list changes only through the listener methods.
         */
        private ArrayList<Leietaker> data = new ArrayList<Leietaker>(OrdreCache.getInstance().getLeietakere());

        Model() {
            OrdreCache.getInstance().addLeietakerListener(this);
        }

        public int getRowCount() {
            return data.size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Leietaker l = data.get(rowIndex);
            // Columns follow the order of COLUMNS; any index past 2 reads the e-mail.
            switch (columnIndex) {
                case 0:
                    return l.getNavn();
                case 1:
                    return l.getKontaktPerson();
                case 2:
                    return l.getTelefonNummer();
                default:
                    return l.getEmail();
            }
        }

        public void leietakerAdded(final Leietaker leietaker) {
            // Each event is replayed on the event thread, so the list and the table's view of it
            // only ever change there.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // A new tenant goes at the end of the model list, and the insert event names
                    // that last index.
                    data.add(leietaker);
                    fireTableRowsInserted(data.size() - 1, data.size() - 1);
                }
            });
        }

        public void leietakerRemoved(final Leietaker leietaker) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // indexOf matches with Leietaker.equals; a tenant that is not in the list is
                    // ignored.
                    int ix = data.indexOf(leietaker);
                    if (ix >= 0) {
                        data.remove(ix);
                        fireTableRowsDeleted(ix, ix);
                    }
                }
            });
        }

        public void leietakerChanged(final Leietaker leietaker) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    int ix = data.indexOf(leietaker);
                    if (ix >= 0) {
                        // Nothing in the list is replaced; the row is redrawn from the element
                        // already stored at that index.
                        fireTableRowsUpdated(ix, ix);
                    }
                }
            });
        }
    }
}
