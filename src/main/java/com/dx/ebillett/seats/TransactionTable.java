/*
 * Shows one group of related sale transactions: the original and every transaction whose ref_id
 * points to it. load clears the table on the event thread and, for a non-null transaction, queries
 * the group on a background thread and appends it afterwards. Passing null leaves the table empty.
 * Each row shows the time, user and amount.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.Query;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.SwingUtilities;

public class TransactionTable extends DXTable {
    private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

    private Model model;

    public TransactionTable() {
        model = new Model();
        setModel(model);

        configureColumn(0, "Tidspunkt", 100);
        configureColumn(1, "Bruker", 100);
        configureColumn(2, "Beløp", 100);

    }

    public void load(SaleTransaction transaction) {
        model.load(transaction);
    }

    private class Model extends DXAbstractTableModel<SaleTransaction> {

        public int getColumnCount() {
            return 3;
        }

        public void load(final SaleTransaction transaction) {
            // The clear is queued before the worker starts, so it runs before the worker's later
            // addAll on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    clear();
                }
            });

            if (transaction != null) {

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String sql = "select * from eb_transaksjoner where id = ? or ref_id = ?";

                            // Load the whole group: the original transaction and everything referring to it
                            Query query;
                            // A negative refID marks an original, so its own ID names the group;
                            // otherwise the referenced ID does. For example, a row with refID 42
                            // loads transaction 42 and every row whose ref_id is 42, itself
                            // included.
                            if (transaction.getRefID() < 0)
                                query = new Query(sql, transaction.getID(), transaction.getID());
                            else
                                query = new Query(sql, transaction.getRefID(), transaction.getRefID());

                            final List<SaleTransaction> list = DataObject.load(SaleTransaction.class, query.sql, query.args);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    addAll(list);
                                }
                            });
                        }
                        catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();


            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            SaleTransaction transaction = data.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return dateFormat.format(transaction.getTimestamp());
                case 1:
                    return transaction.getUser();
                default:
                    // Covers column 2, the amount, and any higher index.
                    return transaction.getAmount();
            }

        }
    }
}
