/*
 * Table model listing the price categories of the current show, sorted by rank. It registers with
 * the shopping basket and Connection when built, and with InternalModel's category events only
 * after connect; disconnect unregisters, forgets the show and empties the rows. Category events
 * are applied only for the show last given to setData, and list changes coming from events or
 * setData are made on the Swing event thread. Basket, transaction and category-change notices just
 * repaint rows, since the category objects themselves are what cells display.
 */
package com.dx.ebillett.models;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.ShoppingBasketListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class CategoryModel extends AbstractTableModel implements CategoryChangeListener, ConnectionListener, CategoryListener, com.dx.ebillett.seats.TransactionListener, ShoppingBasketListener {
    private List<Category> data = new ArrayList<Category>();

    private Show show;

    public CategoryModel() {
        ShoppingBasket.getInstance().addTransactionListener(this);
        ShoppingBasket.getInstance().addShoppingBasketListener(this);
        Connection.getInstance().addConnectionListener(this);
    }

    public int getRowCount() {
        return data == null ? 0 : data.size();
    }

    public int getColumnCount() {
        return 4;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Every column gets the whole Category; the column index is ignored.
        return data.get(rowIndex);
    }


    public void setData(Show show, final List<Category> newData) {

        this.show = show;
        // The caller's list is sorted in place before being copied into data on the event thread.
        Collections.sort(newData);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                data.clear();
                data.addAll(newData);
                fireTableDataChanged();
            }
        });
    }

    public Category getEntry(int row) {
        return data.get(row);
    }


    public void setAntall(int row, int antall) {
        Category category = data.get(row);
        // The quantity is handed to TransactionManager for the current show, then the row is
        // repainted.
        TransactionManager.getInstance().setAntall(show, category, antall);
        fireTableRowsUpdated(row, row);
    }

    public void transactionCompleted(int total) {
        // A finished transaction repaints all rows rather than tracking which ones changed.
        fireTableRowsUpdated(0, data.size() - 1);
    }

    public void transactionRolledBack() {
    }

    public void categoryChanged(CategoryChangeEvent event) {
        for (int i = 0; i < data.size(); i++) {
            fireTableRowsUpdated(i, i);
        }
    }

    public void clear() {
        if (data != null && data.size() > 0) {
            data.clear();
            fireTableDataChanged();
        }
    }

    public void connect() throws Exception {
        InternalModel.getInstance().addCategoryListener(this);
    }

    public void disconnect() {
        InternalModel.getInstance().removeCategoryListener(this);
        show = null;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int size = data.size();
                data.clear();
                fireTableRowsDeleted(0, size);
            }
        });
    }

    public String getDescription() {
        return null;
    }

    public void categoryAdded(Show show, final Category category) {
        // Events for other shows, or arriving while no show is set, are ignored.
        if (isCurrentShow(show)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    data.add(category);
                    Collections.sort(data);
                    fireTableDataChanged();
                }
            });
        }
    }

    private boolean isCurrentShow(Show show) {
        return this.show != null && this.show.equals(show);
    }

    public void categoryRemoved(Show show, final Category category) {
        if (isCurrentShow(show)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Lookup relies on Category.equals, that is on priceID, so the removed object
                    // need not be the same instance.
                    int index = data.indexOf(category);
                    if (index >= 0) {
                        data.remove(index);
                        fireTableRowsDeleted(index, index);
                    }
                }
            });
        }
    }

    public void categoryChanged(Show show, final Category category) {
        if (isCurrentShow(show)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    int index = data.indexOf(category);
                    // Only a category already in the list triggers a re-sort, and a full refresh
                    // follows since a rank change can move rows.
                    if (index >= 0) {
                        Collections.sort(data);
                        fireTableDataChanged();
                    }
                }
            });
        }
    }

    public void shoppingBasketChanged(Show show, List<Seat> seats) {
        fireTableRowsUpdated(0, data.size() - 1);
    }
}
