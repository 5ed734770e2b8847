/*
 * Commits the shopping basket as a sale. It listens to basket changes so it is enabled only while
 * the basket has included entries and is valid. It disables itself once a transaction completes,
 * and rollbacks leave its state unchanged. The sale runs on a background thread and then reloads
 * the seat model for the shows just sold.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.ShoppingBasketListener;
import com.dx.ebillett.seats.TransactionListener;
import com.dx.ebillett.seats.gui.SalModel;

import java.awt.event.ActionEvent;
import java.util.List;

public class SellAction 
	extends GenericAction 
	implements ShoppingBasketListener, TransactionListener {

	public SellAction() {
		super("Selg", "Gjennomfør salg", null, "control K");
		
		setEnabled(false);

		ShoppingBasket.getInstance().addShoppingBasketListener(this);
		ShoppingBasket.getInstance().addTransactionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Clicking does nothing unless the basket's seats are already locked, so a sale never
		// starts on seats it does not hold.
		if (ShoppingBasket.getInstance().isSeatsLocked()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LoadingPage.getInstance().showLoading("Gjennomfører kjøp");
					try {
						ShoppingBasket.getInstance().doTransaction();
						SalModel.getInstance().reload(ShoppingBasket.getInstance().getLastTransactionShows());
					} catch (Exception e1) {
						// On failure the seat model is reloaded for the basket's current shows,
						// when there are any, so the map shows the real state. A failed reload is
						// reported separately, before the original error is shown.
						List<Show> shows = ShoppingBasket.getInstance().getShows();
						
						if (shows.size() > 0) {
							try {
								SalModel.getInstance().reload(shows);
							} catch (DatabaseException e2) {
								GuiUtil.showError(e2);
							}
						}
						
						GuiUtil.showError(e1);
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}

	@Override
	public void shoppingBasketChanged(Show show, List<Seat> seats) {		
		// Both conditions are checked again on every basket change, because either one can flip
		// when seats are added or removed.
		setEnabled(
			ShoppingBasket.getInstance().hasIncludedEntries() && 
			ShoppingBasket.getInstance().isValid());
	}

	@Override
	public void transactionCompleted(int currentTurnover) {
		setEnabled(false);
	}

	@Override
	public void transactionRolledBack() {
		
	}
}
