/*
 * Single reusable label returned for every activity; each call overwrites text, tooltip and
 * colours. The tooltip carries the full description, which stays readable when the bar cuts the
 * text off. Selected bars use the look and feel's table selection colours.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Draws one activity of a Schedule as a coloured bar with its description. Subclasses call
 * super.getScheduleRenderer and then change the colours.
 */
public class DefaultScheduleRenderer extends JLabel {
	private static final Color BACKGROUND = new Color(0xC6DBF0);

	public DefaultScheduleRenderer() {
		setOpaque(true);
		setBorder(new EmptyBorder(0, 3, 0, 3));
	}

	public Component getScheduleRenderer(CalendarActivity activity, boolean selected) {
		setText(activity.getActivityDescription());
		setToolTipText(activity.getActivityDescription());
		setBackground(selected ? UIManager.getColor("Table.selectionBackground") : BACKGROUND);
		setForeground(selected ? UIManager.getColor("Table.selectionForeground") : Color.black);
		return this;
	}
}
