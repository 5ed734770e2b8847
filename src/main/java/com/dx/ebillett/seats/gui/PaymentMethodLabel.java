/*
 * Label in a large font showing the current payment method's name. It registers with the payment
 * manager when built and updates its text on each reported method change.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.PaymentManagerListener;
import com.dx.ebillett.seats.PaymentMethod;

import javax.swing.JLabel;

public class PaymentMethodLabel extends JLabel implements PaymentManagerListener {
	public PaymentMethodLabel() {
		PaymentManager.getInstance().addPaymentManagerListener(this);
		setText(PaymentManager.getInstance().getCurrentPaymentMethod().getName());
		setFont(getFont().deriveFont(20.0f));
	}

	public void methodChanged(PaymentMethod method) {
		setText(method.getName());
	}
}
