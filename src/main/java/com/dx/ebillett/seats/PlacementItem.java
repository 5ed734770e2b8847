/*
 * Large right-aligned label that shows where the currently chosen seats are located, updated from
 * shopping-basket events and blanked when a transaction completes, is rolled back or a new
 * reservation is made.
 */
package com.dx.ebillett.seats;

import com.dx.common.SmoothLabel;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

import java.awt.Dimension;
import java.util.List;

import javax.swing.SwingConstants;

public class PlacementItem extends SmoothLabel implements ShoppingBasketListener, TransactionListener, ReservationListener 
{
	public PlacementItem()
	{
		setPreferredSize(new Dimension(500, 30));
		setVerticalAlignment(SwingConstants.TOP);
		setHorizontalAlignment(SwingConstants.RIGHT);
		setFont(getFont().deriveFont(26f));
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
		ShoppingBasket.getInstance().addTransactionListener(this);
		ReservationUtil.addListener(this);
	}

	@Override
	public void shoppingBasketChanged(Show show, List<Seat> selectedSeats) 
	{
		// The text is the basket's location string for only those selected seats that the basket
		// treats as active.
		setText(ShoppingBasket.getInstance().getSeatLocation(show, ShoppingBasket.getInstance().getActiveSeats(show, selectedSeats)));
	}

	@Override
	public void transactionCompleted(int sum) 
	{
		setText("");
	}

	@Override
	public void transactionRolledBack() 
	{
		setText("");
	}

	@Override
	public void newReservation(Reservation newReservation) 
	{
		setText("");
	}
}
