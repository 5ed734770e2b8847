/*
 * Undoes the last completed purchase by returning all its tickets. It listens to transactions and
 * to the connection. It is enabled after a completed transaction and disabled on connect and after
 * a rollback; reset and disconnect leave its state as it is.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.Reference;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.models.Transaction;
import com.dx.ebillett.models.TransactionListener;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.util.ActivityLog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class RollbackAction extends GenericAction implements TransactionListener, ConnectionListener {

	public RollbackAction() {
		super("Angre siste", "Angre forrige kjøp", null, "control shift K");
		TransactionManager.getInstance().addTransactionListener(this);
		setEnabled(false);
		Connection.getInstance().addConnectionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(),
				"Vil du virkelig angre siste transaksjon?", "Angre Siste", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// After a yes, the work runs on a new thread inside a lock on
			// TransactionManager.mutex, so it cannot overlap other code holding that lock. The
			// steps run in order: return the ticket ids, report the rollback to the manager, write
			// the log, reload all shows. A DatabaseException skips the remaining steps and is
			// shown.
			new Thread(new Runnable() {
				public void run() {
					synchronized (TransactionManager.mutex) {
						LoadingPage loadingPage = LoadingPage.getInstance();
						try {
							Transaction trans = TransactionManager.getInstance().getLastTransaction();
							List<TicketVar> tickets = trans.getTickets();
							loadingPage.showLoading("Angrer forrige");
							ArrayList<Long> toReturn = new ArrayList<Long>();
							for (int i=0; i<tickets.size(); i++) {
								TicketVar ticketVar = tickets.get(i);
								toReturn.add(ticketVar.getBillettID());
							}
							TransactionManager.getInstance().returnTickets(toReturn, new Reference<Boolean>(false));
							TransactionManager.getInstance().lastTransactionRolledBack();
							ActivityLog.getInstance().add("Angret transaksjon");
							InternalModel.getInstance().reloadShows();
						} catch (DatabaseException e1) {
							MainFrame.showError(e1.getMessage(), "Feil under angre", e1);
						} finally {
							// Disposed even when the error came before the loading page was shown.
							loadingPage.dispose();
						}
					}
				}
			}).start();
		}
	}

	public void transactionReset() {

	}

	public void transactionCompleted() {
		setEnabled(true);
	}

	public void lastTransactionRolledBack() {
		setEnabled(false);
	}

	public void connect() throws Exception {
		setEnabled(false);
	}

	public void disconnect() {

	}

	public String getDescription() {
		return null;
	}

}
