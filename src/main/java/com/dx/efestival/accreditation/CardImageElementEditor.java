/*
 * Supplies the card designer with image elements: create places an empty CardImageElement, and
 * edit lets the user choose a picture file or, by cancelling, the person's photo.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;

import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Puts images on cards: a picture from a file, or the person's photo.
 */
public class CardImageElementEditor implements CardElementEditor {

	public String getElementName() {
		return "Bilde";
	}

	public String getElementDescription() {
		return "Bilde fra fil, eller personens bilde";
	}

	public CardElement create(double x, double y, double width, double height) {
		CardImageElement element = new CardImageElement();
		element.init(width, height, x, y);
		return element;
	}

	/** A picture from a file; without one the element shows the person's photo. */
	public void edit(CardElement element) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Velg bilde (Avbryt gir personens bilde)");
		// A chosen file replaces the picture; ImageIO.read gives null for a format it can not
		// read, which also leaves the person's photo.
		if (chooser.showOpenDialog(GuiUtil.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
			try {
				((CardImageElement) element).setImage(ImageIO.read(chooser.getSelectedFile()));
			} catch (IOException e) {
				// On a read error the message is shown and the element keeps its earlier picture.
				JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), e.getMessage(), "Kan ikke lese bildet", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			((CardImageElement) element).setImage(null);
		}
	}

	public Class<? extends CardElement> getElementType() {
		return CardImageElement.class;
	}
}
