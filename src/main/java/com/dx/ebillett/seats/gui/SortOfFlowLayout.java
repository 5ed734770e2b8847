/*
 * A LayoutManager that places a container's children left to right at the container's full inner
 * height. Each child gets its preferred width, and the last child stretches to the right edge. It
 * keeps no state, so the add and remove hooks do nothing and sizes are read from the children on
 * every call.
 */
package com.dx.ebillett.seats.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the components out side by side at full height, each at its preferred width, the last one
 * taking the width that is left.
 */
public class SortOfFlowLayout implements LayoutManager
{
	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		Insets insets = parent.getInsets();
		// The preferred width is the insets plus the sum of the children's preferred widths; the
		// height is the tallest child plus the insets. For example, children 40 and 60 wide with 2
		// px side insets give a width of 104.
		Dimension size = new Dimension(insets.left + insets.right, 0);
		for (Component c : parent.getComponents())
		{
			Dimension d = c.getPreferredSize();
			size.width += d.width;
			size.height = Math.max(size.height, d.height);
		}
		size.height += insets.top + insets.bottom;
		return size;
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		// Minimum equals preferred, so an enclosing layout is not told it can shrink this below
		// the children's widths.
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent)
	{
		Insets insets = parent.getInsets();
		int height = parent.getHeight() - insets.top - insets.bottom;
		int x = insets.left;
		int right = parent.getWidth() - insets.right;
		Component[] components = parent.getComponents();
		for (int i = 0; i < components.length; i++)
		{
			// The last child takes whatever width is left, never less than 0; for example, a width
			// of 300 with earlier children of 100 and 80 leaves 120. If the container is narrower
			// than the earlier children's widths, they run past its right edge.
			int width = i == components.length - 1 ? Math.max(0, right - x) : components[i].getPreferredSize().width;
			components[i].setBounds(x, insets.top, width, height);
			x += width;
		}
	}
}
