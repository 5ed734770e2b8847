/*
 * Stacks the visible children from the top down. layoutContainer gives each child its preferred
 * height and the full inner width. size adds up the heights plus one gap between each pair, and
 * the widest child sets the width. Children are read from the container on every call, so the add
 * and remove hooks store nothing.
 */
package com.dx.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible children from the top down at their preferred heights, each as wide as the
 * container, with a gap between them. Space left over stays empty below the last child.
 */
public class VerticalFlowLayout implements LayoutManager {
	private int gap;

	public VerticalFlowLayout() {
		// The default gap is 5 pixels.
		this(5);
	}

	public VerticalFlowLayout(int gap) {
		this.gap = gap;
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int width = parent.getWidth() - insets.left - insets.right;
		int y = insets.top;
		for (Component c : parent.getComponents()) {
			if (c.isVisible()) {
				int height = c.getPreferredSize().height;
				c.setBounds(insets.left, y, width, height);
				// The gap added after the last child is never used for placing anything.
				y += height + gap;
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	private Dimension size(Container parent, boolean preferred) {
		int width = 0;
		int height = 0;
		int count = 0;
		for (Component c : parent.getComponents()) {
			if (c.isVisible()) {
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				width = Math.max(width, d.width);
				height += d.height;
				count++;
			}
		}
		Insets insets = parent.getInsets();
		// Gaps are counted only between children. Example: three children 20, 30 and 10 high with
		// a gap of 5 give 60 + 10 = 70, plus the insets.
		return new Dimension(width + insets.left + insets.right, height + Math.max(0, count - 1) * gap + insets.top + insets.bottom);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}
}
