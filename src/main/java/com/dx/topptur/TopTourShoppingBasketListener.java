package com.dx.topptur;

/**
 * Told by TopTourShoppingBasket when a sale is completed, with the amount sold, after which the
 * person table gets the focus back.
 */
public interface TopTourShoppingBasketListener
{
	void transactionCompleted(int amount);

	void focusPersonTable();
}
