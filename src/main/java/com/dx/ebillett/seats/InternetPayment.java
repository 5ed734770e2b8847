/*
 * Payment method named Internett. handlePayment either records a Payment of the given amount with
 * the INTERNET method against the sale transaction and returns true, or throws an exception with a
 * user-facing message.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;

public class InternetPayment implements PaymentMethod {

    public boolean handlePayment(SaleTransaction transaction, double amount) throws Exception {
        if (!(amount >= 0)) {
            DataObject.create(Payment.class, transaction, Payment.PaymentMethod.INTERNET, amount);
            return true;
        } else {
            throw new Exception("Kan ikke betale med denne betalingsmåten");
        }
    }

    public String getName() {
        return "Internett";
    }
}
