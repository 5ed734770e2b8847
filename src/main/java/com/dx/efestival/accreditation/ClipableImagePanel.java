/*
 * A panel that shows a picture scaled to fit, anchored at the top left, and lets the user drag a
 * rectangle over it. Drag positions are in panel pixels; getImage converts them to picture pixels
 * with the same scale that paintComponent draws with, and returns the matching part of the
 * picture.
 */
package com.dx.efestival.accreditation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Shows a picture (from the camera) scaled into the panel; the user drags a rectangle to cut out
 * the part to keep. getImage gives that part, or the whole picture.
 */
public class ClipableImagePanel extends JPanel {
	private BufferedImage image;
	private Rectangle clip;
	private int startX;
	private int startY;

	public ClipableImagePanel() {
		setBackground(Color.darkGray);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A new press drops the old cut-out, so a click without a drag keeps the whole
				// picture.
				startX = e.getX();
				startY = e.getY();
				clip = null;
				repaint();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				clip = new Rectangle(Math.min(startX, e.getX()), Math.min(startY, e.getY()), Math.abs(e.getX() - startX), Math.abs(e.getY() - startY));
				repaint();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public void setImage(Image picture) {
		if (picture == null) {
			image = null;
		} else {
			javax.swing.ImageIcon loaded = new javax.swing.ImageIcon(picture);
			// The picture is copied into an RGB BufferedImage, which drops any transparency; the
			// floor of 1 keeps the size valid when the icon reports no size.
			image = new BufferedImage(Math.max(1, loaded.getIconWidth()), Math.max(1, loaded.getIconHeight()), BufferedImage.TYPE_INT_RGB);
			image.createGraphics().drawImage(loaded.getImage(), 0, 0, null);
		}
		clip = null;
		repaint();
	}

	private double scale() {
		// The largest scale at which the whole picture fits, with its aspect ratio kept; callers
		// check that image is not null first.
		return Math.min((double) getWidth() / image.getWidth(), (double) getHeight() / image.getHeight());
	}

	/** The cut-out part of the picture, the whole picture without one, null without a picture. */
	public BufferedImage getImage() {
		// A rectangle narrower or lower than 2 pixels counts as no cut-out.
		if (image == null || clip == null || clip.width < 2 || clip.height < 2) {
			return image;
		}
		double scale = scale();
		// Example: a 1280 by 960 picture in a 640 by 600 panel has scale min(0.5, 0.625) = 0.5, so
		// a cut-out at 100, 50 of 200 by 150 becomes 200, 100 of 400 by 300. The intersection
		// trims a drag that went past the picture.
		Rectangle part = new Rectangle((int) (clip.x / scale), (int) (clip.y / scale), (int) (clip.width / scale), (int) (clip.height / scale))
				.intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
		// A cut-out lying wholly outside the picture gives the whole picture; a part is a subimage
		// that shares its pixels with image.
		return part.isEmpty() ? image : image.getSubimage(part.x, part.y, part.width, part.height);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			double scale = scale();
			// Drawn at the same scale getImage uses, so the rectangle lines up with the part
			// returned.
			g.drawImage(image, 0, 0, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), null);
			if (clip != null) {
				g.setColor(Color.yellow);
				g.drawRect(clip.x, clip.y, clip.width, clip.height);
			}
		}
	}
}
