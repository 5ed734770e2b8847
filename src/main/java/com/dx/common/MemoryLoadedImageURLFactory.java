/*
 * getInstance registers the single factory with URL, after which the JVM asks it for a handler per
 * protocol. A memimg URL's connection reads the URL's path as a class-path resource, falling back
 * to a freshly encoded blank PNG of ImageLoader's placeholder size.
 */
package com.dx.common;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import javax.imageio.ImageIO;

/**
 * Lets HTML refer to images on the class path as memimg://classloader/dir/file. getInstance
 * installs the URL handler (once). An image the class path lacks comes back as a blank one.
 */
public class MemoryLoadedImageURLFactory implements URLStreamHandlerFactory {

	private static MemoryLoadedImageURLFactory instance;

	public static synchronized MemoryLoadedImageURLFactory getInstance() {
		if (instance == null) {
			instance = new MemoryLoadedImageURLFactory();
			try {
				// The JVM accepts a factory only once and throws an Error on a second attempt,
				// e.g. when another library installed one first; the instance is still returned,
				// but memimg URLs then do not open.
				URL.setURLStreamHandlerFactory(instance);
			} catch (Error e) {
				Logger.log(Logger.LogType.WARN, "memimg URLs not available: %s", e.getMessage());
			}
		}
		return instance;
	}

	public URLStreamHandler createURLStreamHandler(String protocol) {
		// Null lets the JVM use its built-in handler for every other protocol.
		if (!"memimg".equals(protocol)) return null;
		return new URLStreamHandler() {
			protected URLConnection openConnection(final URL url) {
				return new URLConnection(url) {
					// Nothing is opened ahead; getInputStream does all the work.
					public void connect() {
					}

					public InputStream getInputStream() throws IOException {
						// The host part ("classloader") is ignored: getPath gives "/dir/file", an
						// absolute resource path.
						InputStream in = MemoryLoadedImageURLFactory.class.getResourceAsStream(url.getPath());
						if (in != null) return in;
						ByteArrayOutputStream blank = new ByteArrayOutputStream();
						ImageIO.write(new BufferedImage(ImageLoader.BLANK_SIZE, ImageLoader.BLANK_SIZE, BufferedImage.TYPE_INT_ARGB), "png", blank);
						return new ByteArrayInputStream(blank.toByteArray());
					}
				};
			}
		};
	}
}
