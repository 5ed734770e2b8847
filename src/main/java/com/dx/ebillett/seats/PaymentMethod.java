/*
 * Each way of paying implements handlePayment for the amount of a sale and names itself through
 * getName.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.SaleTransaction;

/**
 * A way to pay a sale (cash, card, credit, internet). handlePayment writes the payment rows of
 * the transaction; false means nothing was paid and the sale is called off.
 */
public interface PaymentMethod
{
	boolean handlePayment(SaleTransaction transaction, double amount) throws Exception;

	String getName();
}
