/*
 * Centres components over an internal frame by placing them on the POPUP_LAYER of the frame's
 * JLayeredPane. getPopup keeps one PopupDialog per frame in the frame's client properties, so
 * repeated calls return the same object. addPopup and removePopup then work on that frame's
 * layered pane.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;

/**
 * Shows popup content over an internal frame, centred on its popup layer. There is one per
 * frame.
 */
public class PopupDialog {
	private static Map<JInternalFrame, PopupDialog> popups = new WeakHashMap<JInternalFrame, PopupDialog>();
	private JInternalFrame frame;

	private PopupDialog(JInternalFrame frame) {
		this.frame = frame;
	}

	public static synchronized PopupDialog getPopup(JInternalFrame frame) {
		// Stored on the frame itself under the class as key, so each frame keeps exactly one
		// instance.
		PopupDialog popup = (PopupDialog) frame.getClientProperty(PopupDialog.class);
		if (popup == null) {
			popup = new PopupDialog(frame);
			frame.putClientProperty(PopupDialog.class, popup);
		}
		return popup;
	}

	public void addPopup(JComponent content) {
		JLayeredPane layeredPane = frame.getLayeredPane();
		// A borderless component gets a gray line so it stands out from the frame behind it; an
		// existing border is left alone.
		if (content.getBorder() == null) {
			content.setBorder(BorderFactory.createLineBorder(Color.gray));
		}
		Dimension size = content.getPreferredSize();
		// Clamped to the pane: a 600x400 popup over a 500x300 pane is sized 500x300 at (0, 0), and
		// smaller ones are centred.
		size.width = Math.min(size.width, layeredPane.getWidth());
		size.height = Math.min(size.height, layeredPane.getHeight());
		content.setBounds((layeredPane.getWidth() - size.width) / 2, (layeredPane.getHeight() - size.height) / 2, size.width, size.height);
		// POPUP_LAYER lies above the frame's content. moveToFront also puts the new popup ahead of
		// any popups already on that layer.
		layeredPane.add(content, JLayeredPane.POPUP_LAYER);
		layeredPane.moveToFront(content);
		// The bounds were set by hand, so the popup now lays out and paints its own children.
		content.revalidate();
		content.repaint();
	}

	public void removePopup(JComponent content) {
		JLayeredPane layeredPane = frame.getLayeredPane();
		layeredPane.remove(content);
		// Repaints the whole pane because the area the popup covered must be redrawn.
		layeredPane.repaint();
	}
}
