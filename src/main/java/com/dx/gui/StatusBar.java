/*
 * Bottom bar made of three transparent FlowLayout groups placed west, center and east in a
 * BorderLayout. The add methods send a component into one of those groups rather than into the
 * bar's own layout, and the constructor uses super.add to place the groups themselves.
 */
package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * Bottom bar with a left, a middle and a right group. add(Component) without a location puts the
 * component in the left group after those already there.
 */
public class StatusBar extends JPanel {
	public enum Location {
		WEST, CENTER, EAST
	}

	private JPanel west = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 2));
	private JPanel center = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 2));
	private JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 2));

	public StatusBar() {
		super(new BorderLayout());
		west.setOpaque(false);
		center.setOpaque(false);
		east.setOpaque(false);
		// super.add puts the groups straight into the bar's BorderLayout, not through the routing
		// add methods below.
		super.add(west, BorderLayout.WEST);
		super.add(center, BorderLayout.CENTER);
		super.add(east, BorderLayout.EAST);
	}

	public Component add(Component component) {
		return add(component, Location.WEST);
	}

	public Component add(Component component, Location location) {
		// A null location, like WEST, goes to the west group.
		JPanel group = location == Location.EAST ? east : location == Location.CENTER ? center : west;
		group.add(component);
		// Revalidating the group makes a component added while the bar is showing appear.
		group.revalidate();
		return component;
	}
}
