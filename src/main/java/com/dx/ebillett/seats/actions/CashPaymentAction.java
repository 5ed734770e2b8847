/*
 * Sets cash as the current payment method in the shared payment manager.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.seats.PaymentManager;

import java.awt.event.ActionEvent;

public class CashPaymentAction extends GenericAction
	{
	public CashPaymentAction()
		{
		super("Kontant", "Betal med kontant");
		}

	public void actionPerformed(ActionEvent e)
		{
		PaymentManager.getInstance().setCurrentPaymentMethod(Payment.PaymentMethod.CASH);
		}
	}
