/*
 * Changes the payment for the most recent basket transaction from cash to card. It is enabled on
 * connect only when the partner may take cards without a terminal, and disabled on disconnect. The
 * payments for that transaction are loaded inside a RunnableDialog task. The payment is changed
 * only when there is exactly one payment and it was made in cash.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.util.List;

public class LastPaymentCardAction extends GenericAction implements ConnectionListener
	{
	public LastPaymentCardAction()
		{
		super("Siste bankkort", "Belast siste kjøp med bank", null, "control F11");
		Connection.getInstance().addConnectionListener(this);
		}
	
	public void actionPerformed(ActionEvent e)
		{
		final SaleTransaction lastTransaction = ShoppingBasket.getInstance().getLastTransaction();
		
		// With no transaction recorded there is nothing to change, so an error is shown and
		// nothing is loaded.
		if (lastTransaction == null)
			{
			GuiUtil.showError("Ingen siste transaksjon", "Kan ikke endre");
			}
		else
			{
			new RunnableDialog("Endrer siste", "Markerer siste betalt med bankkort", new RunnableTask()
				{
				public void run()
					{
					try
						{
						// Loads all payment rows stored for the last transaction's id.
						List<Payment> list = DataObject.load(Payment.class, 
									"select * from eb_betaling where trans_id = ?", 
									new Object[] { Long.valueOf(lastTransaction.getID()) });
						
						// With zero payments, or with more than one, an error is shown and the
						// payment is not changed, because the method is only changed when there is
						// a single payment.
						if (list.size() == 0)
							{
							GuiUtil.showError("Kunne ikke finne igjen betalinger", "Ingen betalinger");
							}
						else if (list.size() > 1)
							{
							GuiUtil.showError("Kan ikke endre betalingsmåte ved flere betalingsmåter", "Kan ikke endre");
							}
						else if (list.get(0).getPaymentMethod() != Payment.PaymentMethod.CASH)
							{
							GuiUtil.showError("Kan bare endre betalingsmåte gjort kontant", "Kan ikke endre");
							}
						else
							{
							Payment payment = list.get(0);
							payment.setPaymentMethod(Payment.PaymentMethod.CARD);
							// Writes the new method back to the stored payment row; a database
							// failure is shown by the catch below.
							payment.save();
							}
						}
					catch (DatabaseException e)
						{
						GuiUtil.showError(e);
						}
					}
			}, true);
			}
		}

	public void connect() throws Exception
		{
		setEnabled(Connection.getInstance().getPartner().canUseCardWithoutTerminal());
		}

	public void disconnect()
		{
		setEnabled(false);
		}

	public String getDescription()
		{
		return null;
		}
	}
