/*
 * Lets the user undo the last completed purchase after a yes/no confirmation. It starts disabled
 * and registers with the shared basket as a transaction listener, so a completed sale enables it
 * and a rollback disables it again. The undo and the reload that follows run on a new thread
 * behind the loading page.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.TransactionListener;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class RollbackAction 
	extends GenericAction
	implements TransactionListener {
	
	public RollbackAction() {
		super("Angre siste", "Angre siste kjøp", null, "control shift K");
		
		setEnabled(false);
		
		ShoppingBasket.getInstance().addTransactionListener(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (JOptionPane.showConfirmDialog(
				MainFrame.getMainFrame(),
				"Vil du virkelig angre siste transaksjon?",
				"Angre Siste",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// Runs off the event dispatch thread so the loading page can paint while the database
			// work runs; the page is disposed on success and on failure.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Angrer forrige");
						
						ShoppingBasket.getInstance().rollbackLastTransaction();

						LoadingPage.getInstance().setText("Oppfrisker");

						// Shows are reloaded after the rollback so the seat data on screen
						// reflects the restored statuses.
						InternalModel.getInstance().reloadShows();
					} catch (Exception ex) {
						MainFrame.showError(ex);
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}

	@Override
	public void transactionCompleted(int currentTurnover) {
		setEnabled(true);
	}
	
	@Override
	public void transactionRolledBack() {
		// Only the last transaction can be undone, so the action stays disabled until another sale
		// completes.
		setEnabled(false);
	}
}
