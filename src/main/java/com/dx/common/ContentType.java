/*
 * Maps an extension to a MIME type by letting URLConnection guess from a made-up file name.
 */
package com.dx.common;

import java.net.URLConnection;

/**
 * MIME types of file extensions.
 */
public class ContentType {

	/** E.g. "pdf" gives "application/pdf"; unknown extensions give application/octet-stream. */
	public static String getContentType(String extension) {
		// Lower-cased first, so "PDF" and "pdf" give the same type.
		String type = URLConnection.guessContentTypeFromName("file." + extension.toLowerCase());
		return type == null ? "application/octet-stream" : type;
	}
}
