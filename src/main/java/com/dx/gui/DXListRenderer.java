/*
 * Renders list entries as DefaultListCellRenderer does, then shows nullText for a null entry and
 * the icon and text of a ListRendererElement for such an entry.
 */
package com.dx.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List renderer showing nullText for a null entry (such as "Alle kasser") and the icon and text of
 * ListRendererElement entries.
 */
public class DXListRenderer extends DefaultListCellRenderer {
	private String nullText;

	public DXListRenderer(String nullText) {
		this.nullText = nullText;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The superclass sets the text and clears the icon for every value that is not an Icon, so
		// an icon from an earlier row does not linger.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value == null) {
			setText(nullText);
		} else if (value instanceof ListRendererElement) {
			setIcon(((ListRendererElement) value).getRendererIcon());
			setText(((ListRendererElement) value).getRendererText());
		}
		return this;
	}
}
