/*
 * Servlet that renders an accreditation card as a PNG. It follows the accreditation id to the
 * person and category, then the category to the card layout, paints the card with
 * CardEditorComponent into an image sized from the card's dimensions, and streams it. Any failure
 * inside the try is answered with a 400 by 300 PNG carrying the error text, so the client receives
 * an image in that case too.
 */
package com.dx.efestival.server;

import com.dx.db.DataObject;
import com.dx.efestival.accreditation.Accreditation;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.accreditation.CardEditorComponent;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Person;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class ServerAcreditCard extends HttpServlet {
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		Long acreditId = Long.valueOf(req.getParameter("acredit_id"));
		try {

			// Each lookup below stops with its own message when the row is missing; every later
			// query depends on ids from the previous result.
			List<Accreditation> accreditations = DataObject.load(Accreditation.class, "select * from akkreditering where id = ?", acreditId);
			if (accreditations.size() == 0) {
				throw new ServletException("Finner ikke akreditering");
			}
			
			// Find info
			Accreditation accreditation = accreditations.get(0);
			List<Person> persons = DataObject.load(Person.class, "select * from person where id = ?", accreditation.getPersonID());
			if (persons.size() == 0) {
				throw new ServletException("Finner ikke person");
			}
			List<AcreditationGroup> categories = DataObject.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where id = ?", accreditation.getCategoryID());
			if (categories.size() == 0) {
				throw new ServletException("Finner ikke kategori");
			}
			List<Card> cards = DataObject.load(Card.class, "select * from akkrediterings_kort where id = ?", categories.get(0).getAccreditationCardID());
			if (cards.size() == 0) {
				throw new ServletException("Finner ikke kort");
			}
			Card card = cards.get(0);

			// Build component
			CardEditorComponent component = new CardEditorComponent();
			component.setCard(card);
			component.setPerson(persons.get(0), accreditation);

			// Calculate image size
			BufferedImage image = new BufferedImage((int)(card.getWidth() * (card.getResolution() / 25.4)), (int)(card.getHeight() * (card.getResolution() / 25.4)), BufferedImage.TYPE_INT_RGB);

			// Paint
			component.setPrinting(true);
			component.paint(image.getGraphics());
			component.setPrinting(false);

			// Output image
			resp.setContentType("image/png");
			ImageIO.write(image, "png", resp.getOutputStream());
			resp.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			// Error response
			BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, 400, 300);
			g.setColor(Color.black);
			g.drawRect(0, 0, 399, 299);
			g.setColor(Color.red);
			String message = e.getMessage();
			// getMessage can be null, so the exception's class name is drawn instead.
			g.drawString(message == null ? e.getClass().getName() : message, 2, 20);
			ImageIO.write(image, "png", resp.getOutputStream());
			// Still 200 on error; the failure is signalled only by the image content.
			resp.setStatus(HttpServletResponse.SC_OK);
		}
	}
	
}
