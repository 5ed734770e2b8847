/*
 * Focus order taken from a fixed array. indexOf finds the current component's slot, and step walks
 * the array from there in either direction.
 */
package com.dx.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

import javax.swing.JComboBox;

/**
 * Moves the focus through the given components in the given order, skipping those that cannot
 * take it, and wraps around at the ends. An editable combo box is entered through its editor.
 */
public class CustomFocusTraversalPolicy extends FocusTraversalPolicy {
	private Component[] order;

	public CustomFocusTraversalPolicy(Component[] order) {
		this.order = order;
	}

	public Component getComponentAfter(Container root, Component current) {
		// A current component that is not listed gives -1, so the walk starts at slot 0.
		return step(indexOf(current), 1);
	}

	public Component getComponentBefore(Container root, Component current) {
		int index = indexOf(current);
		// A current component that is not listed starts from one past the end, so the walk begins
		// at the last slot.
		return step(index < 0 ? order.length : index, -1);
	}

	public Component getFirstComponent(Container root) {
		return step(-1, 1);
	}

	public Component getLastComponent(Container root) {
		return step(order.length, -1);
	}

	public Component getDefaultComponent(Container root) {
		return getFirstComponent(root);
	}

	/**
	 * The listed component that holds current (an editable combo's editor counts as the combo).
	 */
	private int indexOf(Component current) {
		// Walks up the parent chain, so a component inside a listed one counts as that one.
		for (Component c = current; c != null; c = c.getParent()) {
			for (int i = 0; i < order.length; i++) {
				if (order[i] == c) {
					return i;
				}
			}
		}
		return -1;
	}

	private Component step(int index, int direction) {
		// Each slot is tried at most once; the result is null when none can take the focus, or
		// when the array is empty.
		for (int n = 0; n < order.length; n++) {
			// Adding the length keeps the index non-negative: with four slots, going back from 0
			// gives (0 - 1 + 4) % 4 = 3.
			index = (index + direction + order.length) % order.length;
			Component c = order[index];
			if (c instanceof JComboBox && ((JComboBox) c).isEditable()) {
				c = ((JComboBox) c).getEditor().getEditorComponent();
			}
			if (c.isShowing() && c.isEnabled() && c.isFocusable()) {
				return c;
			}
		}
		return null;
	}
}
