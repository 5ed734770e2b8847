/*
 * A strip under the basket with a PaymentMethodLabel on the left and a ticket count on the right.
 * It registers itself as a basket listener in its constructor and recounts on every basket change.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.ShoppingBasketListener;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The line under the basket: the payment method of the sale and the number of tickets.
 */
public class ShoppingBasketSummary extends JPanel implements ShoppingBasketListener
{
	private final JLabel lblCount = new JLabel();

	public ShoppingBasketSummary()
	{
		super(new BorderLayout());
		setOpaque(false);
		setBorder(new EmptyBorder(2, 4, 2, 4));
		add(new PaymentMethodLabel(), BorderLayout.WEST);
		add(lblCount, BorderLayout.EAST);
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
	}

	public void shoppingBasketChanged(Show show, List<Seat> seats)
	{
		ShoppingBasket basket = ShoppingBasket.getInstance();
		// The count is the sum of getAntall over all rows, not the number of rows, so rows of 3
		// and 1 give "4 billetter". Zero shows nothing, and 1 takes the singular.
		int count = 0;
		for (int i = 0; i < basket.getRowCount(); i++)
		{
			count += basket.getAntall(i);
		}
		lblCount.setText(count == 0 ? "" : count + (count == 1 ? " billett" : " billetter"));
	}
}
