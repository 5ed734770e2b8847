/*
 * Offers a card element that shows the ticket ID as a QR code, building and reporting the
 * TicketIDQrCodeElement type for the accreditation card editor.
 */
package com.dx.efestival.accreditation;

public class TicketQRCodeElementEditor implements CardElementEditor {

	@Override
	public String getElementName() {
		return "Billettid";
	}

	@Override
	public String getElementDescription() {
		return "Billettid som QR-kode";
	}

	@Override
	public CardElement create(double x, double y, double width, double height) {
		TicketIDQrCodeElement element = new TicketIDQrCodeElement();
		// init takes width and height before x and y, which is the reverse of this method's
		// parameter order.
		element.init(width, height, x, y);
		return element;
	}

	@Override
	public void edit(CardElement element) {
	}

	@Override
	public Class<? extends CardElement> getElementType() {
		return TicketIDQrCodeElement.class;
	}

}
