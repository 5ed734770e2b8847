/*
 * Lists the logged-in partner's sale transactions between two dates, one row per non-negative
 * transaction, with the sum of the transactions that refer back to it shown as the annulled
 * amount. Loads run on a background thread. Results are applied on the event thread, and a
 * generation counter keeps only the most recent load's rows. Callers set the dates with setFrom
 * and setTo and then call reload.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class TransactionLogTable extends DXTable {
    private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

    /**
     * Both dates default to the current day, so the first load shows today's transactions (the
     * start as a day, since date(tidspunkt) >= now would leave today out).
     */
    private Date from = new java.sql.Date(System.currentTimeMillis());
    /**
     * The end bound is compared as a date in the query, so the current time still covers all of
     * today.
     */
    private Date to = new Date();

    private Model model;

    public TransactionLogTable() {
        model = new Model();
        setModel(model);

        configureColumn(0, "Tidspunkt", 100);
        configureColumn(1, "Bruker", 100);
        configureColumn(2, "Beløp", 100);
        configureColumn(3, "Annullert", 100);

        setRenderer(new Renderer());
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public void reload() {
        model.loadData();
    }

    /**
     * Returns null when nothing is selected, which TransactionLog passes on so the payment table
     * ends up cleared.
     */
    public SaleTransaction getSelectedTransaction() {
        if (getSelectedRow() >= 0) {
            return model.get(getSelectedRow());
        }
        return null;
    }

    private class Model extends DXAbstractTableModel<SaleTransaction> {
        /**
         * Each loadData call takes a new number; a finished query whose number is no longer
         * current throws its result away, so a slow earlier load cannot add rows after a later
         * one.
         */
        private final AtomicInteger generation = new AtomicInteger();

        public Model() {
            loadData();
        }

        private void loadData() {
            // The clear is queued on the event thread before the worker starts. The worker's
            // addAll is queued later, so it runs after the clear. Only the latest load adds its rows.
            final int gen = generation.incrementAndGet();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    clear();
                }
            });

            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Each row sums the totals of other transactions whose ref_id points to
                        // it. Only rows with totalt >= 0 are listed, and both date bounds are
                        // inclusive on the date part of tidspunkt. For from and to both today,
                        // only today's transactions show, newest ID first.
                        final List<SaleTransaction> list = DataObject.load(SaleTransaction.class,
                                "select e1.*, sum(e2.totalt) as annullert from eb_transaksjoner e1 " +
                                        "left join eb_transaksjoner e2 on e1.id = e2.ref_id " +
                                        "where e1.p_id = ? and date(e1.tidspunkt) >= ? and date(e1.tidspunkt) <= ? " +
                                        "and e1.totalt >= 0 group by e1.id order by e1.id desc",
                                Connection.getInstance().getPartner().getPartnerID(), from, to);

                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (gen == generation.get()) addAll(list);
                            }
                        });

                    }
                    catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        public int getColumnCount() {
            return 4;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // Returns a placeholder string for a row index at or past the end of the current data.
            if (rowIndex >= data.size()) return "Whoops";
            SaleTransaction transaction = data.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return dateFormat.format(transaction.getTimestamp());
                case 1:
                    return transaction.getUser();
                case 2:
                    return transaction.getAmount();
                default:
                    return transaction.getAnnulled();
            }

        }
    }

    private class Renderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // An annulled sum of 0 is shown as an empty cell so only transactions with an annulled
            // amount stand out.
            if (column == 3 && (Double) value == 0) {
                value = "";
            }

            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Amount and annulled columns are right-aligned; time and user are left-aligned.
            setHorizontalAlignment(column > 1 ? RIGHT : LEFT);
            return this;
        }
    }
}
