/*
 * Divides the container's inner area between at most two children along one axis.
 * addLayoutComponent records which child is LEFT and which is RIGHT. layoutContainer works out
 * LEFT's length from either the fraction or the pixel size, clamps it to the area and gives RIGHT
 * the rest. Preferred and minimum sizes add the children's lengths along the axis and take the
 * largest size across it. The mode is chosen only through the fraction field, which the
 * constructors and setSize set.
 */
package com.dx.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Splits a container between two children added as "LEFT" and "RIGHT". Vertical puts LEFT on top
 * and RIGHT below. The split is a fraction for LEFT (a float), or a fixed size in pixels (an int)
 * for LEFT, or for RIGHT when sizeOfRight is set; 0 pixels means the child's preferred size. The
 * other child gets the rest. A missing or hidden child leaves the whole area to the other.
 */
public class SplitLayout implements LayoutManager2 {
	public static final String LEFT = "LEFT";
	public static final String RIGHT = "RIGHT";
	private boolean vertical;
	/**
	 * -1 selects pixel mode, and any value of 0 or more selects fraction mode; the pixel
	 * constructors leave it at -1.
	 */
	private float fraction = -1;
	private int size;
	private boolean sizeOfRight;
	private Component left;
	private Component right;

	public SplitLayout(boolean vertical, float fraction) {
		this.vertical = vertical;
		this.fraction = fraction;
	}

	public SplitLayout(boolean vertical, int size) {
		this(vertical, size, false);
	}

	public SplitLayout(boolean vertical, int size, boolean sizeOfRight) {
		this.vertical = vertical;
		this.size = size;
		this.sizeOfRight = sizeOfRight;
	}

	/**
	 * Sets the fixed pixel size; the container must be laid out again to show it.
	 */
	public void setSize(int size) {
		this.fraction = -1;
		this.size = size;
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		// With a null constraint, a second distinct component becomes RIGHT, while the first
		// component, or one already stored as left, becomes LEFT. Any constraint other than RIGHT
		// also means LEFT, and a new LEFT replaces the stored reference without taking the old one
		// out of the container.
		if (RIGHT.equals(constraints) || (constraints == null && left != null && left != comp)) {
			right = comp;
		} else {
			left = comp;
		}
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	public void removeLayoutComponent(Component comp) {
		if (comp == left) {
			left = null;
		}
		if (comp == right) {
			right = null;
		}
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int x = insets.left;
		int y = insets.top;
		int width = parent.getWidth() - insets.left - insets.right;
		int height = parent.getHeight() - insets.top - insets.bottom;
		boolean hasLeft = left != null && left.isVisible();
		boolean hasRight = right != null && right.isVisible();
		// If one child is absent or hidden, no split is made and the remaining child fills the
		// whole inner area.
		if (!hasLeft || !hasRight) {
			if (hasLeft) {
				left.setBounds(x, y, width, height);
			}
			if (hasRight) {
				right.setBounds(x, y, width, height);
			}
			return;
		}
		int total = vertical ? height : width;
		int leftSize;
		if (fraction >= 0) {
			// Example: in a 600 pixel wide area, a fraction of 0.25 gives LEFT 150 pixels and
			// RIGHT 450.
			leftSize = Math.round(total * fraction);
		} else {
			Component fixed = sizeOfRight ? right : left;
			// A size of 0 falls back to the fixed child's preferred length along the axis.
			int fixedSize = size > 0 ? size : length(fixed.getPreferredSize());
			// With sizeOfRight set, a size of 200 in a 600 pixel area gives leftSize 400, so RIGHT
			// gets exactly 200.
			leftSize = sizeOfRight ? total - fixedSize : fixedSize;
		}
		// Clamping keeps both bounds non-negative when the fixed or preferred size is larger than
		// the area or the fraction is above 1.
		leftSize = Math.max(0, Math.min(total, leftSize));
		if (vertical) {
			left.setBounds(x, y, width, leftSize);
			right.setBounds(x, y + leftSize, width, height - leftSize);
		} else {
			left.setBounds(x, y, leftSize, height);
			right.setBounds(x + leftSize, y, width - leftSize, height);
		}
	}

	private int length(Dimension d) {
		return vertical ? d.height : d.width;
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		int along = 0;
		int across = 0;
		Component[] children = { left, right };
		for (Component c : children) {
			if (c != null && c.isVisible()) {
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				// In pixel mode with a positive size, the fixed child counts as exactly that size.
				// (c == right) == sizeOfRight picks RIGHT when sizeOfRight is set and LEFT
				// otherwise. In fraction mode the fraction is ignored here and the children's own
				// sizes are added.
				boolean fixed = fraction < 0 && size > 0 && (c == right) == sizeOfRight;
				along += fixed ? size : length(d);
				across = Math.max(across, vertical ? d.width : d.height);
			}
		}
		Insets insets = parent.getInsets();
		return vertical ? new Dimension(across + insets.left + insets.right, along + insets.top + insets.bottom)
				: new Dimension(along + insets.left + insets.right, across + insets.top + insets.bottom);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Nothing is cached, so there is nothing to clear.
	 */
	public void invalidateLayout(Container target) {
	}
}
