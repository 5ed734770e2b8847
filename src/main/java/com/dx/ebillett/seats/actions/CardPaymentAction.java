/*
 * Sets card as the current payment method. It is enabled on connect only when the connected
 * partner may take cards without a terminal, and disabled on disconnect.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.seats.PaymentManager;

import java.awt.event.ActionEvent;

public class CardPaymentAction extends GenericAction implements ConnectionListener
	{
	public CardPaymentAction()
		{
		super("Bankkort", "Betal med bankkort", null, "F11");
		Connection.getInstance().addConnectionListener(this);
		}
	
	public void actionPerformed(ActionEvent e)
		{
		// Repeats the partner check when triggered, and development mode skips it so card payment
		// can be set without that permission.
		if (Util.isDevel() || Connection.getInstance().getPartner().canUseCardWithoutTerminal())
			{
			PaymentManager.getInstance().setCurrentPaymentMethod(Payment.PaymentMethod.CARD);
			}
		}

	public void connect()
		throws Exception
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
