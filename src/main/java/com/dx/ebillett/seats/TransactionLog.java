/*
 * Opens a modal dialog listing a partner's sale transactions on the left and, in a tab on the
 * right, the payments of the selected transaction. Selection events from the transaction table
 * drive the payment table through loadTables. The toolbar's from and to date fields only take
 * effect when the refresh action copies them into the transaction table and reloads it.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.gui.DXToolbar;
import com.dx.gui.DateField;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Description: Dialog that shows a transaction log for a partner
 */
public class TransactionLog extends JDialog implements ListSelectionListener {

    private DateField dfFrom = new DateField();
    private DateField dfTo = new DateField();

    private TransactionLogTable table;
    private PaymentTable paymentTable;


    public TransactionLog() throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Transaksjoner", true);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        table = new TransactionLogTable();

        // The split gives the transaction list 60 percent of the width and the tabbed pane the
        // rest.
        JPanel pnlMain = new JPanel(new SplitLayout(true, .6f));
        pnlMain.add(new StripedScrollPane(table), "LEFT");

        JTabbedPane tabbedPane = new JTabbedPane();
        paymentTable = new PaymentTable();
        tabbedPane.add(new StripedScrollPane(paymentTable), "Betalinger");
        // Registered after paymentTable exists, because the first selection event immediately
        // calls paymentTable.load.
        table.getSelectionModel().addListSelectionListener(this);

        pnlMain.add(tabbedPane, "RIGHT");
        content.add(pnlMain, BorderLayout.CENTER);

        DXToolbar toolbar = new DXToolbar();
        toolbar.add(dfFrom);
        toolbar.add(dfTo);
        toolbar.add(new RefreshAction());
        content.add(toolbar, BorderLayout.NORTH);
    }

    public void display() {
        setSize(600, 400);
        GuiUtil.center(this);
        // The dialog is modal, so setVisible blocks the caller until the user closes it.
        setVisible(true);
    }

    public void valueChanged(ListSelectionEvent e) {
        // Ignores intermediate events while a selection is still being dragged, so the payment
        // table loads once per settled selection. With no selected row the transaction is null.
        if (!e.getValueIsAdjusting()) {
            SaleTransaction transaction = table.getSelectedTransaction();
            loadTables(transaction);
        }
    }

    private void loadTables(SaleTransaction transaction) {
        paymentTable.load(transaction);
    }

    private class RefreshAction extends GenericAction {

        public RefreshAction() {
            super("Oppfristk", "Oppfrisk", GuiUtil.ensureSize(ImageLoader.loadImageIcon("dx", "sync.gif"), 16, 16));
        }

        public void actionPerformed(ActionEvent e) {
            // The date fields are read only here; changing them without pressing refresh leaves
            // the table on its previous range.
            table.setFrom(dfFrom.getDate());
            table.setTo(dfTo.getDate());
            
            table.reload();
            // Clears the payment side, since the previous selection no longer refers to a listed
            // row once the list is reloaded.
            loadTables(null);
        }
    }
}
