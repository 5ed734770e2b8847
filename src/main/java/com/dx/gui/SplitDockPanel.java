/*
 * Places the docked panel, with a narrow toggle button on its right, in the WEST of a BorderLayout
 * and the main panel in the CENTER. Hiding the docked panel therefore lets BorderLayout give that
 * width to the main panel. The open state is kept only as the docked panel's visibility, and the
 * button, close() and isOpen() all read or change that one value. setOpen changes the button
 * label, lays the panel out again and notifies listeners only when the state really changes.
 */
package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A panel docked to the left of a main panel. A narrow button between them closes the docked
 * panel, giving its room to the main panel, and opens it again.
 */
public class SplitDockPanel extends JPanel implements ActionListener {
	private JPanel dock;
	private JButton toggle = new JButton();
	private List<SplitDockListener> listeners = new ArrayList<SplitDockListener>();

	/**
	 * @param gap pixels between the docked panel and the main panel
	 * @param lineWidth width of the line drawn along the docked panel's right edge
	 */
	public SplitDockPanel(JPanel dock, JPanel main, int gap, int lineWidth) {
		// The horizontal gap separates the west group (docked panel plus button) from the main
		// panel.
		super(new BorderLayout(gap, 0));
		this.dock = dock;
		dock.setBorder(BorderFactory.createMatteBorder(0, 0, 0, lineWidth, Color.gray));
		toggle.setMargin(new Insets(0, 1, 0, 1));
		// Not focusable, so clicking the button does not take focus from the content.
		toggle.setFocusable(false);
		toggle.addActionListener(this);
		JPanel west = new JPanel(new BorderLayout());
		west.add(dock, BorderLayout.CENTER);
		// The button sits beside the docked panel rather than inside it, so it stays visible and
		// clickable after the docked panel is hidden.
		west.add(toggle, BorderLayout.EAST);
		add(west, BorderLayout.WEST);
		add(main, BorderLayout.CENTER);
		// Sets the first label and tooltip from whatever visibility the caller gave the docked
		// panel.
		update();
	}

	public void addSplitDockListener(SplitDockListener listener) {
		listeners.add(listener);
	}

	public boolean isOpen() {
		return dock.isVisible();
	}

	public void close() {
		setOpen(false);
	}

	private void setOpen(boolean open) {
		// An unchanged state is skipped, so calling close() on a panel that is already closed
		// fires no event.
		if (open != isOpen()) {
			dock.setVisible(open);
			update();
			revalidate();
			// Iterating over a copy lets a listener add listeners during the callback without
			// breaking the loop.
			for (SplitDockListener listener : new ArrayList<SplitDockListener>(listeners)) {
				listener.dockingChanged(this, open);
			}
		}
	}

	private void update() {
		toggle.setText(isOpen() ? "\u00ab" : "\u00bb");
		toggle.setToolTipText(isOpen() ? "Skjul" : "Vis");
	}

	public void actionPerformed(ActionEvent e) {
		setOpen(!isOpen());
	}
}
