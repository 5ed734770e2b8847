/*
 * First page of the new-installation wizard. It shows a read-only HTML list of what the following
 * steps set up, built from four flags. It has no buttons, lets the user always continue, never
 * reports a change and saves nothing.
 */
package com.dx.ebillett.gui.wizards;

import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;

/**
 * First page: tells what the following pages will set up.
 */
public class NIWWelcomePage extends NIWAbstractPage {
	/**
	 * Assigned in getComponent while the superclass constructor runs, so it is already set when
	 * this constructor's body fills it.
	 */
	private JEditorPane pane;

	/**
	 * Each flag adds one list item; with hasLogo true and the other three false, the list under
	 * the heading is empty.
	 */
	public NIWWelcomePage(boolean rooms, boolean categories, boolean hasLogo, boolean couldUseMoreUsers) {
		super("Velkommen", "Velkommen til eBillett");
		StringBuilder buf = new StringBuilder("<html><body>Denne veiviseren hjelper deg med:<ul>");
		if (!hasLogo)
			buf.append("<li>Logo på eBillettene</li>");
		if (rooms)
			buf.append("<li>Saler</li>");
		if (categories)
			buf.append("<li>Billettkategorier</li>");
		if (couldUseMoreUsers)
			buf.append("<li>Flere brukere</li>");
		// The closing tags are appended here so each branch above only adds list items.
		pane.setText(buf.append("</ul></body></html>").toString());
	}

	@Override
	protected JComponent getComponent() {
		pane = new JEditorPane();
		pane.setContentType("text/html");
		pane.setEditable(false);
		// Not opaque, so the page background shows through the text.
		pane.setOpaque(false);
		return pane;
	}

	@Override
	protected List<Action> getActions() {
		return null;
	}

	@Override
	public boolean canContinue() {
		return true;
	}

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public void save() {
	}
}
