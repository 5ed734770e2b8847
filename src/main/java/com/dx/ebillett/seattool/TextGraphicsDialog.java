/*
 * Dialog helper that adds a text drawing to a graphics panel. display shows a text field and a
 * size spinner in an OK/Cancel dialog. On OK with non-empty text, createHandler measures the text
 * and builds a TextHandler, which is wrapped in an ImageEntry and added to the panel. The fields
 * live as long as this object, so a second display call starts with the previous text and size.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/** Asks for a text and its size and adds it to the graphics layer of the current section. */
public class TextGraphicsDialog
{
	private final GraphicsPanel graphicsPanel;
	private final JTextField text = new JTextField(20);
	/**
	 * Font size in points: 12 by default, from 4 to 200.
	 */
	private final JSpinner size = new JSpinner(new SpinnerNumberModel(12, 4, 200, 1));

	public TextGraphicsDialog(GraphicsPanel graphicsPanel)
	{
		this.graphicsPanel = graphicsPanel;
	}

	public void display()
	{
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(text, BorderLayout.CENTER);
		panel.add(size, BorderLayout.EAST);
		// Cancel and empty text both add nothing.
		if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), panel, "Tekst", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION
				&& text.getText().length() > 0)
		{
			graphicsPanel.add(new ImageEntry(createHandler(text.getText(), ((Number) size.getValue()).intValue())));
		}
	}

	/** A text handler in the panel's colours, at the top left, as large as the text. */
	TextHandler createHandler(String value, int fontSize)
	{
		// The 1x1 image serves only to get font metrics; nothing is drawn on it. The box becomes
		// stringWidth wide and one line height tall, so TextHandler's scaling later draws the text
		// at its natural size.
		FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
				.getFontMetrics(new Font("SansSerif", Font.PLAIN, fontSize));
		Properties properties = new Properties();
		// These two properties are what TextHandler.paint reads back.
		properties.setProperty("text", value);
		properties.setProperty("size", String.valueOf(fontSize));
		TextHandler handler = new TextHandler();
		// The drawing is placed at 10,10 and takes the panel's current foreground and background
		// colours.
		handler.initialize(10, 10, metrics.stringWidth(value), metrics.getHeight(), graphicsPanel.getForeground(),
				graphicsPanel.getBackground(), properties);
		return handler;
	}
}
