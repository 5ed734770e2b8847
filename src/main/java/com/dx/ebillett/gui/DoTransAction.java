/*
 * Sale action that commits the current transaction when its availability check passes. It then
 * prints the tickets, or, when the dorsalg setting is on, marks them used and saves them instead.
 * The work runs on a new thread under TransactionManager.mutex with a loading page shown, and
 * shows are reloaded afterwards whether or not the sale succeeded. Enablement follows category
 * changes: the action is on only when the transaction holds tickets, none are oversold and none
 * are below a minimum. It goes off again when a transaction is reset or completed.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.CategoryChangeEvent;
import com.dx.ebillett.models.CategoryChangeListener;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.models.Transaction;
import com.dx.ebillett.models.TransactionListener;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.printer.PrintException;
import com.dx.ebillett.printer.PrinterManager;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

public class DoTransAction extends GenericAction implements CategoryChangeListener, TransactionListener {
    public DoTransAction() {
        super("Selg", "Gjennomfør salg", null, "control K");
        TransactionManager transactionManager = TransactionManager.getInstance();

        transactionManager.addCategoryChangeListener(this);
        transactionManager.addTransactionListener(this);

        // Starts disabled until a category change shows there are tickets to sell.
        setEnabled(false);
    }


    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {
            public void run() {
                // Holding the shared mutex serializes this sale with any other holder, such as a
                // second press of the action.
                synchronized (TransactionManager.mutex) {
                    LoadingPage loadingPage = LoadingPage.getInstance();
                    try {
                        loadingPage.showLoading("Gjennomfører kjøp");

                        Transaction transaction = TransactionManager.getInstance().getCurrentTransaction();

                        List<String> messages = transaction.checkAvailability();
                        // A null list means the check passed; otherwise the entries are shown to
                        // the user in one error dialog and nothing is committed.
                        if (messages == null) {

                            try {
                                List<TicketVar> tickets = transaction.commit();
                                // With dorsalg on, the committed tickets are not printed; each is
                                // marked used and saved instead. The setting defaults to false.
                                if (Settings.getInstance().getValueAsBoolean("dorsalg", false)) {
                                    TicketVar ticketVar;
                                    for (int i = 0; i < tickets.size(); i++) {
                                        ticketVar = tickets.get(i);
                                        ticketVar.setUsed(true);
                                        ticketVar.save();
                                    }
                                } else {
                                    PrinterManager.getInstance().getPrinter().print(tickets);
                                }
                                // Reached only after every ticket was printed or saved without an
                                // exception.
                                TransactionManager.getInstance().transactionCompleted();
                            } catch (Exception e1) {
                                MainFrame.showError(PrinterManager.getInstance().createErrorMessage(e1), "Feil under utskrift", e1);
                                // A print failure rolls back only the tickets it reports as not
                                // printed; any other failure after commit rolls back the whole
                                // transaction.
                                if (e1 instanceof PrintException) {
                                    transaction.rollback(((PrintException) e1).getNotPrinted());
                                } else {
                                    transaction.rollback();
                                }
                            }
                        } else {
                            // Messages are joined into one HTML body separated by <br>, so each
                            // shows on its own line: two messages a and b give
                            // <html><body>a<br>b</body></html>.
                            StringBuffer buffer = new StringBuffer("<html><body>");
                            for (int i = 0; i < messages.size(); i++) {
                                buffer.append(messages.get(i));
                                if (i < messages.size() - 1) {
                                    buffer.append("<br>");
                                }
                            }
                            buffer.append("</body></html>");
                            JOptionPane.showMessageDialog(MainFrame.getMainFrame(), buffer.toString(), "Kunne ikke gjennmoføre kjøp", JOptionPane.ERROR_MESSAGE);
                        }
                    } catch (Exception e1) {
                        // Failures outside the commit, such as in the availability check, roll
                        // back the whole current transaction; a failing rollback gets its own
                        // error dialog.
                        try {
                            MainFrame.showError(e1.getMessage(), "Feil under transaksjon", e1);
                            e1.printStackTrace();
                            TransactionManager.getInstance().getCurrentTransaction().rollback();
                        } catch (DatabaseException e2) {
                            MainFrame.showError(e2.getMessage(), "Kunne ikke rulle tilbake", e2);
                        }
                    } finally {
                        // Runs on every path, so shows are reloaded and the loading page is closed
                        // even after errors.
                        try {
                            loadingPage.setText("Oppfrisker innhold");
                            InternalModel.getInstance().reloadShows();
                        } catch (DatabaseException e1) {
                            MainFrame.showError(e1.getMessage(), "Feil under oppfrisking", e1);
                        }
                        loadingPage.dispose();
                    }
                }
            }
        }).start();
    }

    public void categoryChanged(CategoryChangeEvent event) {
        Category cat = (Category) event.getSource();
        // For example, with 3 tickets, nothing oversold and every minimum met, the action is
        // enabled; with 0 tickets, or with anything oversold or below its minimum, it is disabled.
        if (!TransactionManager.getInstance().isOverSold() && !TransactionManager.getInstance().isBelowMinimum()) {
            setEnabled(TransactionManager.getInstance().getTotalTickets() > 0);
        } else {
            setEnabled(false);
        }
    }

    public void transactionReset() {
        setEnabled(false);
    }

    public void transactionCompleted() {
        setEnabled(false);
    }

    public void lastTransactionRolledBack() {
    }
}
