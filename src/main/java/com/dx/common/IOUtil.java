/*
 * Static I/O helpers. openConnection and doPost route every connection through one static proxy
 * that configureProxy sets, while the other helpers copy streams, read class-path resources, start
 * commands and derive addresses and MIME types.
 */
package com.dx.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Streams, files and HTTP connections (through the proxy of the settings, when one is set).
 */
public class IOUtil {

	/**
	 * Shared by all later connections; configureProxy changes only connections opened after it.
	 */
	private static Proxy proxy = Proxy.NO_PROXY;

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read returns -1. out is flushed but not closed.
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		out.flush();
	}

	public static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			// Closed even when copying fails.
			in.close();
		}
		return out.toByteArray();
	}

	/** The class-path resource name next to the anchor class. */
	public static byte[] readFile(Class<?> anchor, String name) throws IOException {
		// A name without a leading "/" is looked up in the anchor's package; a missing resource
		// gives null here and an IOException below.
		InputStream in = anchor.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("Finner ikke " + name);
		}
		return readFully(in);
	}

	/** "host:port" into its parts; the port may be left out. */
	public static String[] parseProxyString(String proxy) {
		// "host:3128" gives ["host", "3128"], and "host" alone gives one element.
		return proxy.trim().split(":");
	}

	/** Sends later connections through the proxy "host:port" (port 80 if left out); null or "" for none. */
	public static void configureProxy(String proxyString) {
		if (proxyString == null || proxyString.trim().length() == 0) {
			proxy = Proxy.NO_PROXY;
		} else {
			String[] params = parseProxyString(proxyString);
			int port = params.length > 1 ? Integer.parseInt(params[1].trim()) : 80;
			// Left unresolved, so no name lookup happens here. A port that is not a number throws
			// NumberFormatException and leaves the old proxy in place.
			proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(params[0], port));
		}
	}

	public static URLConnection openConnection(URL url) throws IOException {
		return url.openConnection(proxy);
	}

	/** Posts the parameters form-encoded; the reply is read from the returned connection. */
	public static URLConnection doPost(URL url, HashMap<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Keys and values are UTF-8 form-encoded, so {"a": "b c"} becomes a=b+c. HashMap order
			// decides the order of the pairs.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		URLConnection connection = openConnection(url);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		Writer out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
		out.write(body.toString());
		// Closing the writer finishes the request body. The caller then reads the reply from the
		// connection.
		out.close();
		return connection;
	}

	public static void exec(String command) throws IOException {
		// Starts the command and returns at once, without waiting for it to finish.
		Runtime.getRuntime().exec(command);
	}

	/** The suite's own web server (reports), from the settings server_host and port. */
	public static String getDXJavaHost() {
		Settings settings = Settings.getInstance();
		return String.format("http://%s:%d", settings.getValue("server_host", "127.0.0.1"), settings.getValueAsInteger("port", 8080));
	}

	public static String getMimeType(String filename) {
		String type = URLConnection.guessContentTypeFromName(filename);
		if (type == null) {
			int dot = filename.lastIndexOf('.');
			// The second attempt goes through ContentType, which lower-cases the text after the
			// last dot. With no dot it gets "" and falls back to application/octet-stream if
			// nothing matches.
			type = ContentType.getContentType(dot < 0 ? "" : filename.substring(dot + 1));
		}
		return type;
	}

	/** The address of this machine, for the login log. */
	public static String getPublicAddress() {
		try {
			// This is the address the local host name resolves to. A failed lookup gives "".
			return InetAddress.getLocalHost().getHostAddress();
		} catch (IOException e) {
			return "";
		}
	}
}
