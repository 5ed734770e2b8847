/*
 * Callback for code that must follow the selected payment method.
 */
package com.dx.ebillett.seats;

/**
 * Told when the current payment method changes.
 */
public interface PaymentManagerListener
{
	void methodChanged(PaymentMethod method);
}
