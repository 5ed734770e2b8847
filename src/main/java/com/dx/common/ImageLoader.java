/*
 * Turns a directory and file name into a class-path resource and wraps it in a Swing icon. The
 * Image variants unwrap that icon, so every caller gets either the resource or a transparent
 * placeholder from GuiUtil, and never null.
 */
package com.dx.common;

import java.awt.Component;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads the suite's images from the class path as /dir/file. An image the class path lacks is
 * handed out as a blank, transparent placeholder, so no window fails for want of its art.
 */
public class ImageLoader {

	/** Size of the placeholder for a missing image. */
	static final int BLANK_SIZE = 16;

	public static ImageIcon loadImageIcon(String dir, String file) {
		// The leading slash makes the lookup absolute from the class-path root instead of relative
		// to this class's package.
		URL url = ImageLoader.class.getResource("/" + dir + "/" + file);
		if (url == null) {
			return new ImageIcon(GuiUtil.createEmptyImage(BLANK_SIZE, BLANK_SIZE));
		}
		return new ImageIcon(url);
	}

	public static Image loadImage(String dir, String file) {
		return loadImageIcon(dir, file).getImage();
	}

	/**
	 * The image is fully loaded on return (ImageIcon waits for it), so the observer is not needed
	 * to learn its size.
	 */
	public static Image loadImage(Component observer, String dir, String file) throws InterruptedException {
		return loadImage(dir, file);
	}
}
