/*
 * Card payment method. It stores a card Payment row for the amount before the terminal dialog
 * opens, then keeps, adjusts or deletes that row according to the dialog's result code. A cash
 * payment recorded by the dialog is handled alongside it: saved with the same card data on
 * success, deleted on any other outcome.
 */
package com.dx.ebillett.seats;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;

import java.util.Properties;

public class CardPayment implements PaymentMethod {

	public boolean handlePayment(SaleTransaction sale, double amount) throws Exception {
		
		Payment cardPayment = DataObject.create(Payment.class, 
				new Object[] {sale, Payment.PaymentMethod.CARD, Double.valueOf(amount)});
		
		// The client receives the id of the payment row just created, so the row must exist before
		// the dialog runs.
		DXPosClient posClient = new DXPosClient(sale, amount, cardPayment.getID());
		
		int result = posClient.display();
		
		switch (result) {

		case 10: // payment completed
			// The receipt data is parsed into properties, and both cardno and cardissuerid are
			// read from it. Integer.valueOf throws NumberFormatException if cardissuerid is
			// missing or not a number.
			String receiptData = DXPosLib.getReceiptData();
			Properties p = TextUtil.parseValues(receiptData);
			cardPayment.setCardNO(p.getProperty("cardno"));
			cardPayment.setIssuerID(Integer.valueOf(p.getProperty("cardissuerid")));
			cardPayment.setExtra(receiptData);
			cardPayment.save();
			
			Payment cashPayment = posClient.getCashPayment();
			if(cashPayment!=null) {
				// When the dialog also produced a cash payment, its amount is passed negated to
				// updateAmount on the card payment before saving again.
				cardPayment.updateAmount(cashPayment.getAmount() * -1);
				cardPayment.save();
				
				cashPayment.setCardNO(p.getProperty("cardno"));
				cashPayment.setIssuerID(Integer.valueOf(p.getProperty("cardissuerid")));
				cashPayment.setExtra(receiptData);
				cashPayment.save();
			}
			return true;
		case 9: // payment error
			reset(cardPayment, posClient.getCashPayment());
			throw new Exception(DXPosLib.getError());
		case 11: // no payment made
			reset(cardPayment, posClient.getCashPayment());
			return false;
		}
		
		// Any result code other than 9, 10 or 11 deletes both rows and then fails with an
		// unknown-status error.
		reset(cardPayment, posClient.getCashPayment());
		
		throw new Exception("Ukjent status fra betaling");
	}

	private void reset(Payment cardPayment, Payment cashPayment) throws DatabaseException {
		
		cardPayment.delete();
		if(cashPayment!=null) {
			cashPayment.delete();
		}
	}

	@Override
	public String getName() {

		return "Bankkort";
	}	
}
