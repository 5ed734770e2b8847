/*
 * Toggle that makes credit or cash the default payment method for each sale and saves the choice
 * in the credit_default setting.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.seats.PaymentManager;

import java.awt.event.ActionEvent;

public class LockCreditPaymentAction extends GenericAction
	{
	public LockCreditPaymentAction()
		{
		// Passes the saved credit_default value, false when it is not set, so the toggle state
		// carries across sessions.
		super("Lås kredittsalg", "Låser slik at kredittsalg er default betalingsmåte på hvert salg", null,
			Settings.getInstance().getValueAsBoolean("credit_default", false));
		}

	public void actionPerformed(ActionEvent e)
		{
		// Flips the state first, and the checks below then read the new value.
		setSelected(!isSelected());
		
		if (isSelected())
			{
			PaymentManager.getInstance().setDefaultPaymentMethod(Payment.PaymentMethod.CREDIT);
			}
		else
			{
			PaymentManager.getInstance().setDefaultPaymentMethod(Payment.PaymentMethod.CASH);	
			}
		
		// Saves the new state so the next constructor picks it up.
		Settings.getInstance().setValue("credit_default", isSelected());
		}
	}
