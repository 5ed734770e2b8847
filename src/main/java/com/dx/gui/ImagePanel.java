/*
 * Displays one image centred at its natural size and reports the image's dimensions to listeners.
 * All setImage variants funnel into setImage(Image). A location string that is not a URL is
 * retried as a file path, and files and URLs become Toolkit images that load asynchronously. When
 * the size is already known, listeners hear it at once. Otherwise imageUpdate, called with this
 * panel as the observer, fires once width and height arrive and schedules a relayout so
 * getPreferredSize can use the real size.
 */
package com.dx.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows one image at its own size, centred. Images from a file or URL load in the background;
 * listeners hear when an image's size is known (or null when the image is cleared).
 */
public class ImagePanel extends JPanel {
	public interface Listener {
		void imageLoaded(ImagePanel source, Image image, int width, int height);
	}

	private Image image;
	/**
	 * Copied before each notification, so a listener may add another listener while being told.
	 */
	private List<Listener> listeners = new ArrayList<Listener>();

	public ImagePanel() {
	}

	public ImagePanel(Image image) {
		setImage(image);
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void setImage(Image image) {
		this.image = image;
		if (image == null) {
			fireImageLoaded(null, 0, 0);
		} else if (image.getWidth(this) >= 0 && image.getHeight(this) >= 0) {
			fireImageLoaded(image, image.getWidth(this), image.getHeight(this));
		}
		revalidate();
		repaint();
	}

	/**
	 * A URL ("http:", "file:" ...) or else a file path.
	 */
	public void setImage(String location) {
		try {
			// When the string has no known protocol, e.g. "C:\img.png" or "img/logo.png", new URL
			// throws and the string is tried as a file path.
			setImage(Toolkit.getDefaultToolkit().createImage(new URL(location)));
		} catch (MalformedURLException e) {
			setImage(new File(location));
		}
	}

	public void setImage(File file) {
		setImage(Toolkit.getDefaultToolkit().createImage(file.getPath()));
	}

	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		// Acts only when both the WIDTH and HEIGHT bits are set for the current image, so notices
		// about an image that has since been replaced are ignored.
		if (img == image && (infoflags & (WIDTH | HEIGHT)) == (WIDTH | HEIGHT)) {
			// imageUpdate may arrive on an image-loading thread, so the relayout is moved to the
			// event thread. The listeners below are still called on the calling thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					revalidate();
				}
			});
			fireImageLoaded(img, width, height);
		}
		// The superclass repaints as more pixels arrive and returns whether further updates are
		// wanted.
		return super.imageUpdate(img, infoflags, x, y, width, height);
	}

	private void fireImageLoaded(Image image, int width, int height) {
		for (Listener listener : new ArrayList<Listener>(listeners)) {
			listener.imageLoaded(this, image, width, height);
		}
	}

	public Dimension getPreferredSize() {
		// Until the size is known, the panel falls back to the layout's own preferred size.
		if (isPreferredSizeSet() || image == null || image.getWidth(this) < 0) {
			return super.getPreferredSize();
		}
		Insets insets = getInsets();
		return new Dimension(image.getWidth(this) + insets.left + insets.right, image.getHeight(this) + insets.top + insets.bottom);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			int width = image.getWidth(this);
			int height = image.getHeight(this);
			if (width >= 0 && height >= 0) {
				// Centres the image by offsetting it by half the spare space; e.g. a 100x50 image
				// in a 300x150 panel is drawn at (100, 50). A larger image gets negative
				// coordinates and is cropped equally on both sides.
				g.drawImage(image, (getWidth() - width) / 2, (getHeight() - height) / 2, this);
			}
		}
	}
}
