/*
 * Shows HTML produced from a Velocity template and turns link clicks into calls on named handlers.
 * registerAction fills the name-to-handler map and addContext fills the template variables; parse
 * then renders a class-path resource with that shared context and replaces the shown text.
 * hyperlinkUpdate splits each href into a name and URL-decoded arguments. On hover it shows the
 * handler's description as a tooltip. On activation it calls the handler, or for an unregistered
 * http link it opens the system browser.
 */
package com.dx.gui;

import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;

/**
 * Read-only HTML view whose links run registered actions. A link href="name?arg1&arg2" calls the
 * LinkListener registered under name with the (URL-decoded) arguments; other http links open in
 * the browser. parse() renders a Velocity page from the class path with the objects given to
 * addContext.
 */
public class HtmlPanel extends JEditorPane implements HyperlinkListener {
	/**
	 * Keyed by the part of an href before '?'. Registering a name again replaces the earlier
	 * handler.
	 */
	private Map<String, LinkListener> actions = new HashMap<String, LinkListener>();
	/**
	 * Kept for the panel's whole life, so objects added before one parse are still there for the
	 * next.
	 */
	private VelocityContext context = new VelocityContext();
	private boolean smooth;

	public HtmlPanel() {
		setContentType("text/html");
		setEditable(false);
		// The panel listens to its own links; without this no href ever reaches hyperlinkUpdate.
		addHyperlinkListener(this);
	}

	public void registerAction(String name, LinkListener listener) {
		actions.put(name, listener);
	}

	public void addContext(String name, Object object) {
		context.put(name, object);
	}

	/**
	 * Renders the Velocity page at the class-path location and shows the result.
	 */
	public void parse(String path) throws IOException {
		// Resolved by the class loader, so the path is relative to the class-path root and has no
		// leading slash.
		InputStream in = HtmlPanel.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		StringWriter html = new StringWriter();
		try {
			// A fresh engine is made on every call, with its logging sent to NullLogChute. Any
			// Velocity error reaches the caller as an IOException that wraps it.
			VelocityEngine engine = new VelocityEngine();
			engine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
			engine.init();
			// The resource is read as UTF-8, and the path is passed as the log tag for messages
			// about this template.
			engine.evaluate(context, html, path, new InputStreamReader(in, "UTF-8"));
		} catch (VelocityException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			// Closed whether or not rendering fails. The text is set only after a successful
			// render, so a failure leaves the previous page showing.
			in.close();
		}
		setText(html.toString());
		// Puts the view back at the top of the new page instead of where the caret ended up after
		// setText.
		setCaretPosition(0);
	}

	public void setSmooth(boolean smooth) {
		this.smooth = smooth;
		// Text antialiasing is given as a client property on the component; null removes the
		// property again.
		putClientProperty(RenderingHints.KEY_TEXT_ANTIALIASING, smooth ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : null);
		repaint();
	}

	protected void paintComponent(Graphics g) {
		// Turns on shape antialiasing for the whole paint; text antialiasing comes from the client
		// property set in setSmooth.
		if (smooth) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		super.paintComponent(g);
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		// The href as written in the page, which is present even when it does not form a URL.
		String href = e.getDescription();
		if (href == null) {
			return;
		}
		int query = href.indexOf('?');
		String name = query < 0 ? href : href.substring(0, query);
		// Limit -1 keeps empty arguments: "edit?a&&b" gives ["a", "", "b"] and "edit?" gives [""].
		// Without a '?' the array is empty.
		String[] args = query < 0 ? new String[0] : href.substring(query + 1).split("&", -1);
		for (int i = 0; i < args.length; i++) {
			try {
				// Each argument is decoded after splitting, so an encoded %26 stays inside its
				// argument instead of splitting it; e.g. "a%20b" becomes "a b".
				args[i] = URLDecoder.decode(args[i], "UTF-8");
			} catch (UnsupportedEncodingException x) {
				// UTF-8 is always there
			}
		}
		LinkListener listener = actions.get(name);
		// Hover and leave events only change the tooltip; any other event type runs the handler or
		// opens the link.
		if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
			// An unregistered name shows the raw href instead of a description.
			setToolTipText(listener != null ? listener.getDescription(args) : href);
		} else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
			setToolTipText(null);
		} else if (listener != null) {
			listener.activated(name, args);
		} else if (href.startsWith("http") && Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(URI.create(href));
			} catch (IOException x) {
				// no browser to open the page in
			}
		}
	}
}
