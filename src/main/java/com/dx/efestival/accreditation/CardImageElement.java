/*
 * Paints an image stretched over the element's box, either the element's own picture or the photo
 * of an AccreditetPerson, with a grey placeholder in the designer. The own picture travels through
 * the card's XML as base64 PNG data.
 */
package com.dx.efestival.accreditation;

import com.dx.efestival.model.AccreditetPerson;
import com.dx.efestival.model.Person;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.dom4j.Element;

/**
 * An image on a card: a fixed picture (a logo), or, without one, the photo of the person.
 */
public class CardImageElement extends CardElement {
	/**
	 * Null means the element shows the person's photo.
	 */
	private BufferedImage image;

	public void paint(Graphics2D g, Person person, Object extra) {
		Image picture = image;
		// Only an AccreditetPerson has a photo; for other persons the element stays empty.
		if (picture == null && person instanceof AccreditetPerson) {
			picture = ((AccreditetPerson) person).getImage();
		}
		if (picture != null) {
			Graphics2D copy = (Graphics2D) g.create();
			copy.translate(getX(), getY());
			// The image is stretched to the box; its aspect ratio is not kept.
			copy.scale(getWidth() / picture.getWidth(null), getHeight() / picture.getHeight(null));
			copy.drawImage(picture, 0, 0, null);
			copy.dispose();
		} else if (person == null) {
			g.setColor(Color.lightGray);
			g.fill(new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight()));
			drawText(g, "Bilde", 8, false, Color.darkGray, true);
		}
	}

	@Override
	protected void write(Element element) {
		if (image != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// PNG keeps the picture lossless, including any transparency.
				ImageIO.write(image, "png", out);
				element.addAttribute("image", Base64.getEncoder().encodeToString(out.toByteArray()));
			} catch (IOException e) {
				// An image that can not be written leaves the photo in its place.
			}
		}
	}

	@Override
	protected void read(Element element) {
		String data = element.attributeValue("image");
		try {
			// A missing attribute clears the picture, so the element shows the person's photo;
			// ImageIO.read gives null for a format it can not read, with the same result.
			image = data != null ? ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data))) : null;
		} catch (IOException e) {
			image = null;
		}
	}

	public void setImage(BufferedImage image) {
		this.image = image;
	}
}
