/*
 * Records a credit payment for the given amount against the transaction by creating a Payment
 * object, and always reports success.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;

public class CreditPayment implements PaymentMethod {
    @Override
    public boolean handlePayment(SaleTransaction transaction, double amount) throws Exception {
        DataObject.create(Payment.class, transaction, Payment.PaymentMethod.CREDIT, amount);
		return true;
	}

	@Override
	public String getName() {
		return "Kreditt";
	}

}
