/*
 * Cash payment method: it only records a cash Payment row for the sale and amount.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;

public class CashPayment implements PaymentMethod
{

	@Override
	public boolean handlePayment(SaleTransaction sale, double amount) throws Exception {
		
		DataObject.create(Payment.class, 
		new Object[] {sale, Payment.PaymentMethod.CASH, Double.valueOf(amount)});
		
		// Reports success without any further step, since nothing here is confirmed externally.
		return true;
	}

	@Override
	public String getName() {
		
		return "Kontant";
	}

}
