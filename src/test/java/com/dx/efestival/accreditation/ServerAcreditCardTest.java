/*
 * Requests card images from the test server's /acard path and inspects the decoded PNGs. A card
 * for a new accreditation, made with AccreditationTest's helpers, must come back at 300 dpi with
 * the accreditation id in its QR code and the name box inked. An id with no accreditation behind
 * it must come back as a 400-pixel-wide picture with red text near its top.
 */
package com.dx.efestival.accreditation;

import static com.dx.efestival.Festival.PREFIX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.ebillett.web.TestServer;
import com.dx.efestival.Festival;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The card image over HTTP: /acard answers a PNG of the accreditation's card at the
 * card's resolution, and for an unknown accreditation a picture with the error.
 */
class ServerAcreditCardTest {

	/** The image answered, with the status and content type in head. */
	static BufferedImage get(String query, String[] head) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.url("/acard?" + query)).openConnection();
		// The status code and content type are joined into one string and handed back through the
		// caller's one-element array.
		head[0] = connection.getResponseCode() + " " + connection.getContentType();
		return ImageIO.read(connection.getInputStream());
	}

	@Test
	void answersTheCardOfTheAccreditationAsPng() throws Exception {
		long partnerID = Festival.start();
		long categoryID = AccreditationTest.categoryWithCard(partnerID);
		long personID = Festival.insert("insert into person (partner_id, fornavn, etternavn, kategori_id) values (?,?,?,?)", partnerID, "Ola", PREFIX + "Web",
				categoryID);
		// The accreditation is inserted directly with ordre_id 0, without any open project.
		long id = Festival.insert("insert into akkreditering (ordre_id, person_id, akkreditering_gruppe_id) values (0, ?, ?)", personID, categoryID);

		String[] head = new String[1];
		BufferedImage card = get("acredit_id=" + id, head);
		assertEquals("200 image/png", head[0]);
		// 85.6 mm at 300 dpi is 1011.02 pixels, truncated to 1011; 54 mm is 637.8 pixels,
		// truncated to 637.
		assertEquals((int) (85.6 * 300 / 25.4), card.getWidth());
		assertEquals((int) (54 * 300 / 25.4), card.getHeight());
		assertEquals(String.valueOf(id), AccreditationTest.decodeQr(card));
		// The same name box that the print test checks must hold more than 100 dark pixels.
		assertTrue(AccreditationTest.darkPixels(card, AccreditationTest.MARGIN + 0.1, AccreditationTest.MARGIN + 0.3, 1.8, 0.4) > 100);

		// Adding 1000000 to the id gives one that the test expects to have no accreditation.
		BufferedImage error = get("acredit_id=" + (id + 1000000), head);
		assertEquals(400, error.getWidth());
		boolean message = false;
		for (int x = 0; x < 200 && !message; x++) {
			// The first 200 pixels of row 15 are scanned for pure red, with the alpha channel
			// masked off.
			message = (error.getRGB(x, 15) & 0xffffff) == 0xff0000;
		}
		assertTrue(message, "the error is written in red");
	}
}
