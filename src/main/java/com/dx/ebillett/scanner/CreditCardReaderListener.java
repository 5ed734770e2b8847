package com.dx.ebillett.scanner;

import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.gui.SlippInnAction;

public class CreditCardReaderListener implements WedgeScannerListener {

	private ShowContainer showContainer;
	
	public CreditCardReaderListener(ShowContainer container) {
		this.showContainer = container;
	}

	public void scan(String id) {
		// Scans are ignored while no show is selected.
		if(this.showContainer.getSelectedShow()!=null) {
			// The card number is the text before the first backslash. With no backslash, or one
			// before index 6, nothing happens.
			int markIndex = id.indexOf('\\');
			if(markIndex>5) {
				String creditCardNumber = id.substring(0, markIndex);
				// Keep the first six and last four digits, with a wildcard in between
				String start = creditCardNumber.substring(0, 6);
				String end = creditCardNumber.substring(creditCardNumber.length()-4, creditCardNumber.length());
				// For example 1234567890123456 becomes 123456%3456.
				creditCardNumber = start + "%" + end;
				SlippInnAction.updateByCreditCard(this.showContainer.getSelectedShows(), creditCardNumber);
			}
		}
	}
}
