/*
 * Stacks its children as full-size layers in one panel with no layout manager, and switches which
 * layer is on top. Adding a child with a String constraint records it under that name, which show
 * and setVisible use. doLayout gives every child the whole inner area, and the preferred size is
 * the largest child size plus insets.
 */
package com.dx.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Named layers stacked over each other, each covering the whole panel; a layer added later lies
 * over those added before. show(name) brings a layer to the front, where it gets the mouse; layers
 * behind it show through where it is not opaque.
 */
public class LayeredPanel extends JPanel {
	private Map<String, Component> layers = new HashMap<String, Component>();

	public LayeredPanel() {
		// No layout manager; doLayout below places every child itself.
		super(null);
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		// A default index is turned into 0, so each new child is first in z-order and therefore on
		// top. The constraint is not passed on because there is no layout manager to read it.
		super.addImpl(comp, null, index < 0 ? 0 : index);
		if (constraints instanceof String) {
			// Only String constraints name a layer. A name used twice points to the later child,
			// and a child added without a name is laid out but cannot be shown by name.
			layers.put((String) constraints, comp);
		}
	}

	public void show(String name) {
		Component layer = layers.get(name);
		if (layer != null) {
			// Z-order 0 is the topmost position, painted last and first to receive mouse events.
			setComponentZOrder(layer, 0);
			repaint();
		}
	}

	public void setVisible(String name, boolean visible) {
		Component layer = layers.get(name);
		if (layer != null) {
			layer.setVisible(visible);
		}
	}

	public boolean isOptimizedDrawingEnabled() {
		// Children overlap, so Swing must not treat them as independently paintable. Returning
		// false makes it paint the layers behind a changed one.
		return false;
	}

	public void doLayout() {
		Insets insets = getInsets();
		for (Component c : getComponents()) {
			// Every layer gets the same rectangle inside the insets; e.g. a 400x300 panel with
			// 5-pixel insets gives each child (5, 5, 390, 290).
			c.setBounds(insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
		}
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		Dimension size = new Dimension();
		for (Component c : getComponents()) {
			Dimension d = c.getPreferredSize();
			// Width and height are maximised separately, so a 200x50 layer and a 100x80 layer give
			// 200x80 before insets.
			size.width = Math.max(size.width, d.width);
			size.height = Math.max(size.height, d.height);
		}
		Insets insets = getInsets();
		size.width += insets.left + insets.right;
		size.height += insets.top + insets.bottom;
		return size;
	}
}
