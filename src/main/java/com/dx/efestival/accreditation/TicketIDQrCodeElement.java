/*
 * Encodes a number as a QR code and paints it as black squares in the element's box. idOf picks
 * that number from the person or the extra object the card is painted with.
 */
package com.dx.efestival.accreditation;

import com.dx.ebillett.registration.TicketPerson;
import com.dx.efestival.model.Person;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A QR code on a card of the id the card is printed for: on a ticket card the ticket's (of the
 * registered participant) or, on an accreditation card, the accreditation's id. The designer shows
 * the code of 0.
 */
public class TicketIDQrCodeElement extends CardElement {

	/**
	 * A ticket person wins even when an accreditation is passed as the extra object as well.
	 */
	static long idOf(Person person, Object extra) {
		if (person instanceof TicketPerson) {
			return ((TicketPerson) person).getTID();
		}
		return extra instanceof Accreditation ? ((Accreditation) extra).getId() : 0;
	}

	public void paint(Graphics2D g, Person person, Object extra) {
		BitMatrix matrix;
		try {
			// A requested size of 0 by 0 makes the writer return its smallest matrix, one bit per
			// module; scaling to the box happens below. On a writer error nothing is drawn.
			matrix = new QRCodeWriter().encode(String.valueOf(idOf(person, extra)), BarcodeFormat.QR_CODE, 0, 0);
		} catch (WriterException e) {
			return;
		}
		// Square, as large as the box allows, centred in it; white behind so scanners find the edge.
		double side = Math.min(getWidth(), getHeight());
		// E.g. a 40 by 30 box gives a side of 30 and left = x + 5; with a 29-module matrix each
		// module is about 1.03 units.
		double module = side / matrix.getWidth();
		double left = getX() + (getWidth() - side) / 2;
		double top = getY() + (getHeight() - side) / 2;
		g.setColor(Color.white);
		g.fill(new Rectangle2D.Double(left, top, side, side));
		g.setColor(Color.black);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					g.fill(new Rectangle2D.Double(left + x * module, top + y * module, module, module));
				}
			}
		}
	}
}
