/*
 * Draws a Code 39 bar code that fills the element's box, one black strip for each dark column of
 * the encoded matrix, on a white ground. The number comes from the accreditation or the person the
 * card is painted for.
 */
package com.dx.efestival.accreditation;

import com.dx.efestival.model.Person;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code39Writer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A Code 39 bar code on a card: the id of the accreditation the card is printed for, or the
 * person's id when there is none.
 */
public class CardBarcodeElement extends CardElement {

	public void paint(Graphics2D g, Person person, Object extra) {
		// The accreditation's id wins when extra is an Accreditation with an id above zero, then
		// the person's id; in the designer, with no person, the code shows 0.
		long number = extra instanceof Accreditation && ((Accreditation) extra).getId() > 0 ? ((Accreditation) extra).getId()
				: person != null ? person.getId() : 0;
		// Zero width and height ask for the matrix at its smallest size, so row 0 alone carries
		// the whole pattern.
		BitMatrix bars = new Code39Writer().encode(String.valueOf(number), BarcodeFormat.CODE_39, 0, 0);
		// Inches per matrix column: a 2 inch wide element and a 200 column matrix give 0.01 inch.
		double module = getWidth() / bars.getWidth();
		// The white ground keeps the bars readable whatever the card's background is.
		g.setColor(Color.white);
		g.fill(new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight()));
		g.setColor(Color.black);
		for (int x = 0; x < bars.getWidth(); x++) {
			if (bars.get(x, 0)) {
				g.fill(new Rectangle2D.Double(getX() + x * module, getY(), module, getHeight()));
			}
		}
	}
}
