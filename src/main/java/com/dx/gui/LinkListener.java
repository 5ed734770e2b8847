/*
 * Defines the callback that a named HtmlPanel link runs, and the tooltip text it shows for the
 * link's arguments.
 */
package com.dx.gui;

/**
 * Handles a link registered by name in an HtmlPanel. The description is shown as the link's
 * tooltip.
 */
public interface LinkListener {
	void activated(String link, String... params);

	String getDescription(String[] params);
}
