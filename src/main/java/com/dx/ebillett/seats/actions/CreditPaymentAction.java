/*
 * Starts a credit sale. On a new thread it opens the customer picker limited by the credit flag,
 * and when a customer is chosen it sets credit as the payment method. It then puts that customer
 * and the email choice on the shopping basket.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.VelgKundeDialog;

import java.awt.event.ActionEvent;

public class CreditPaymentAction extends GenericAction
	{
	public CreditPaymentAction()
		{
		super("Kreditt", "Kredittsalg", null, "F7");
		}

	public void actionPerformed(ActionEvent e)
		{
		new Thread(new Runnable() {
			public void run()
				{
				try
					{
					VelgKundeDialog kundeDialog = new VelgKundeDialog(true);
					kundeDialog.display();
					
					// A null customer means the picker was cancelled or closed with nothing
					// selected, and then the payment method and basket stay unchanged.
					if (kundeDialog.getKunde() != null)
						{
						Kunde kunde = kundeDialog.getKunde();
						PaymentManager.getInstance().setCurrentPaymentMethod(Payment.PaymentMethod.CREDIT);
						ShoppingBasket.getInstance().setCustomer(kunde);
						ShoppingBasket.getInstance().setSendEmail(kundeDialog.sendEmail());
						}
					}
				catch (DatabaseException e)
					{
					GuiUtil.showError(e);
					}
				}
		}).start();
		}
	}
