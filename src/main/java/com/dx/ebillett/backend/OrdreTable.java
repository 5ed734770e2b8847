package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.ebillett.backend.models.Leietaker;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.backend.models.OrdreListener;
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
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * This class is the table of orders
 */
public class OrdreTable extends JScrollPane implements Searchable {

    private SearchAndSortTable table;
    private Model model;
    private StringBuffer searchBuffer = new StringBuffer();
    private Leietaker leietaker;
    private boolean displayAllOnNull;
    private ActionListener actionListener;
    private boolean viewOnly;

    /**
     * The constructor
     *
     * @param viewing If viewing only
     *
     */
    public OrdreTable(boolean viewing) {
        // Starts with no renter and shows all orders.
        this(null, true);
        viewOnly = viewing;
    }

    /**
     * This method set the actionlistener on the table
     *
     * @param listener The actionlistener
     */
    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The constructor
     *
     * @param leietaker The partner that is renting
     * @param displayAllOnNull displays all orders when the leietaker is null
     */
    public OrdreTable(Leietaker leietaker, boolean displayAllOnNull) {
        this.leietaker = leietaker;
        this.displayAllOnNull = displayAllOnNull;
        table = new SearchAndSortTable();
        model = new Model();
        table.setModel(model);
        // Columns are set up by hand below, so the model must not rebuild them.
        table.setAutoCreateColumnsFromModel(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumnModel cm = table.getColumnModel();
        cm.getColumn(0).setHeaderValue("ID");
        cm.getColumn(0).setPreferredWidth(100);
        cm.getColumn(1).setHeaderValue("Navn");
        cm.getColumn(1).setPreferredWidth(300);
        cm.getColumn(2).setHeaderValue("Leietaker");
        cm.getColumn(2).setPreferredWidth(200);

        table.setShowGrid(false);
        table.setShowVerticalLines(true);
        setOpaque(true);
        setBackground(Color.white);
        setViewportView(table);
        getViewport().setOpaque(true);
        getViewport().setBackground(Color.white);
        table.addKeyListener(new SpeedSearch(this));
        if (!viewOnly) {
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // viewOnly may be set after construction, so check it on each click
                    if (!viewOnly && e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(e)) {
                        int row = getRowAt(e);
                        Ordre o = getOrdre(row);
                        if (o != null) {
                            if (actionListener != null) {
                                // The event carries no order, and its source is the mouse adapter,
                                // so listeners must read the order from the selection.
                                actionListener.actionPerformed(new ActionEvent(this, 1, ""));
                            } else {
                                new Ordrer(GuiUtil.getMainFrame(), o, false).display();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * With no renter set, the flag alone decides whether every order matches. An order whose
     * renter is unknown never matches a set renter.
     */
    private boolean isSameLeietaker(Ordre ordre) {
        if (leietaker == null) {
            return displayAllOnNull;
        }
        Leietaker ordreLeietaker = OrdreCache.getInstance().getLeietaker(ordre);
        if (ordreLeietaker == null) {
            return false;
        }
        return leietaker.equals(ordreLeietaker);
    }

    /**
     * This method checks if the user has selected one of the rows in the table
     *
     * @return true if user has selected a row
     */
    public boolean hasSelection() {
        return table.getSelectedRow() >= 0;
    }

    /**
     * This method gets the selected order
     *
     * @return The order selected
     */
    public Ordre getSelectedOrdre() {
        if (table.getSelectedRow() < 0) {
            return null;
        }
        return model.data.get(table.getSelectedRow());
    }

    /**
     * This method adds a listener to check if the user change selection
     *
     * @param listener The new listener
     */
    public void addSelectionListener(ListSelectionListener listener) {
        table.getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * This method delete the listener to check if the user change selection
     *
     * @param listener The listener to remove
     */
    public void removeSelectionListener(ListSelectionListener listener) {
        table.getSelectionModel().removeListSelectionListener(listener);
    }

    /**
     * This method clears the table data and stops listening to the ordercache
     */
    public void cleanup() {
        model.cleanup();
    }

    @Override
    public Component getComponent() {
        return table;
    }

    /**
     * This method search a table element
     *
     * @param text The search word
     */
    @Override
    public void search(String text) {
        // Selects the first order whose name contains the text, ignoring case. Nothing changes
        // when no order matches, and empty text selects the first row.
        for (int i = 0; i < model.data.size(); i++) {
            Ordre o = model.data.get(i);
            if (o.getName().toLowerCase().contains(text.toLowerCase())) {
                table.getSelectionModel().setSelectionInterval(i, i);
                return;
            }
        }
    }

    /**
     * This method set which renter that is selected
     *
     * @param selectedLeietaker The selected renter
     */
    public void setLeietaker(Leietaker selectedLeietaker) {
        // Rebuilds the rows at once for the new renter and keeps the current filter.
        leietaker = selectedLeietaker;
        model.update();
    }

    /**
     * This method return the row at the mouse position
     *
     * @param e The mouseEvent
     * @return The position of the row
     */
    public int getRowAt(MouseEvent e) {
        return table.rowAtPoint(e.getPoint());
    }

    /**
     * This method return the order at the given row position
     *
     * @param row The row position
     * @return The order at that row
     */
    public Ordre getOrdre(int row) {
        // Rows outside the list, including -1 from rowAtPoint, give null.
        if (row >= 0 && row < model.data.size()) {
            return model.data.get(row);
        }
        return null;
    }

    /**
     * This method return the table
     *
     * @return The table in this panel
     */
    public JTable getTable() {
        return table;
    }

    /**
     * This method places the filter to choosen filter
     *
     * @param on true for the date filter, false to show all orders
     */
    public void filter(boolean on) {
        model.filter(on);
    }

    private interface Filter {

        boolean matches(Ordre order);
    }

    private class AllFilter implements Filter {

        @Override
        public boolean matches(Ordre order) {
            return true;
        }
    }

    /**
     * Keeps orders that have not yet ended. Orders with neither a from nor a to date always pass.
     */
    private class DateFilter implements Filter {

        private Date date;

        public DateFilter() {
            // The reference time is fixed when the table is built, so an order that ends while the
            // table is open stays listed until the filter is applied again.
            date = new Date();
        }

        @Override
        public boolean matches(Ordre order) {
            if (order.getFrom() == null && order.getTo() == null) {
                return true;
            }
            return Util.maxTime(order.getTo()).compareTo(date) > 0;
        }
    }

    /**
     * Table model that mirrors the order cache, keeping only orders that pass the renter check and
     * the current filter. Cache events change the rows only on the Swing event thread.
     */
    private class Model extends AbstractTableModel implements OrdreListener {

        private ArrayList<Ordre> data;
        private Filter allFilter;
        private Filter dateFilter;
        private Filter filter;

        public Model() {
            this.data = new ArrayList<Ordre>();
            this.allFilter = new AllFilter();
            this.dateFilter = new DateFilter();
            // Starts with the date filter, so ended orders stay hidden until filter(false) is
            // called.
            this.filter = dateFilter;
            reload();
            OrdreCache.getInstance().addOrdreListener(this);
        }

        /**
         * Appends to data without clearing it, so callers must clear it first. The constructor
         * starts with an empty list.
         */
        private void reload() {
            ArrayList<Ordre> alle = OrdreCache.getInstance().getOrdrer();
            if (leietaker == null && displayAllOnNull) {
                for (int i = 0; i < alle.size(); i++) {
                    final Ordre o = alle.get(i);
                    if (filter.matches(o)) {
                        data.add(o);
                    }
                }
            } else {
                for (int i = 0; i < alle.size(); i++) {
                    final Ordre o = alle.get(i);
                    if (isSameLeietaker(o) && filter.matches(o)) {
                        data.add(o);
                    }
                }
            }
        }

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            final Ordre o = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return o.getOrdreNummer();
                case 1:
                    return o.getName();
                case 2:
                    Leietaker l = OrdreCache.getInstance().getLeietaker(o);
                    return l == null ? "" : l.getNavn();
            }
            return null;
        }

        /**
         * Stops listening at once. Rows are cleared on the event thread after any updates already
         * queued there, so a queued event cannot refill the list after it is cleared.
         */
        public void cleanup() {
            OrdreCache.getInstance().removeOrdreListener(this);
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    data.clear();
                    fireTableDataChanged();
                }
            });
        }

        @Override
        public void ordreChanged(final Ordre ordre) {

            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // An order that no longer passes the renter check or the filter is removed.
                    // One that now passes is appended at the end, so rows are not kept in cache
                    // order.
                    if ((!isSameLeietaker(ordre) || !filter.matches(ordre)) && data.contains(ordre)) {
                        final int row = data.indexOf(ordre);
                        data.remove(ordre);
                        fireTableRowsDeleted(row, row);
                    } else if (isSameLeietaker(ordre) && filter.matches(ordre) && !data.contains(ordre)) {
                        data.add(ordre);
                        int ix = data.indexOf(ordre);
                        fireTableRowsInserted(ix, ix);
                    }
                }
            });

        }

        @Override
        public void ordreAdded(final Ordre ordre) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if (isSameLeietaker(ordre) && filter.matches(ordre)) {
                        data.add(ordre);
                        // New orders are appended as the last row.
                        fireTableRowsInserted(data.size() - 1, data.size() - 1);
                    }
                }
            });
        }

        @Override
        public void ordreRemoved(final Ordre ordre) {

            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if (data.contains(ordre)) {
                        int ix = data.indexOf(ordre);
                        data.remove(ix);
                        fireTableRowsDeleted(ix, ix);
                    }
                }
            });

        }

        /**
         * Builds the new list first, then swaps it in with one full table refresh.
         */
        public void update() {
            ArrayList<Ordre> newList = new ArrayList<Ordre>();
            ArrayList<Ordre> all = OrdreCache.getInstance().getOrdrer();
            for (int i = 0; i < all.size(); i++) {
                Ordre o = all.get(i);
                if (isSameLeietaker(o) && filter.matches(o)) {
                    newList.add(o);
                }
            }
            data.clear();
            data.addAll(newList);
            fireTableDataChanged();
        }

        /**
         * Switching the filter rebuilds all rows from the cache.
         */
        public void filter(boolean on) {
            if (on) {
                filter = dateFilter;
            } else {
                filter = allFilter;
            }
            data.clear();
            reload();
            fireTableDataChanged();
        }
    }
}
