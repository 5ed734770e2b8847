/*
 * One shared label reused for every activity. getRenderer resets text, icon and colours on each
 * call, so nothing carries over from the previous activity, and returns itself for painting.
 * Selected activities take the table selection colours from the look and feel; others get a fixed
 * light blue.
 */
package com.dx.gui;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Draws one activity in a DXActivityCalendar cell: its description on a coloured label. Subclasses
 * call super.getRenderer and then change text, icon or colours.
 */
public class DefaultActivityCalendarRenderer extends JLabel {
	private static final Color BACKGROUND = new Color(0xC6DBF0);

	public DefaultActivityCalendarRenderer() {
		setOpaque(true);
		// Keeps the text at the top when the cell is taller than one line.
		setVerticalAlignment(SwingConstants.TOP);
		setBorder(new EmptyBorder(1, 3, 1, 3));
	}

	public JComponent getRenderer(CalendarActivity activity, boolean selected) {
		setText(activity.getActivityDescription());
		// Cleared because a subclass may have set an icon for an earlier activity.
		setIcon(null);
		setBackground(selected ? UIManager.getColor("Table.selectionBackground") : BACKGROUND);
		setForeground(selected ? UIManager.getColor("Table.selectionForeground") : Color.black);
		return this;
	}
}
