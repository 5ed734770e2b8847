/*
 * Paints in two steps: prepareRenderer stores the activity, resolution and selection for the next
 * paint. paintComponent then maps start and end to x through the resolution and draws a filled,
 * outlined bar cut to the cell.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.JComponent;

/**
 * Table cell of a Gantt column: the activity as a bar over the span of the resolution.
 */
public class GantRenderer extends JComponent {
	private static final Color BAR = new Color(0x4A7EBB);
	private CalendarActivity activity;
	private GantRendererResolution resolution;
	private boolean selected;

	public void prepareRenderer(CalendarActivity activity, GantRendererResolution resolution, boolean selected) {
		this.activity = activity;
		this.resolution = resolution;
		this.selected = selected;
	}

	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		Date start = activity == null ? null : activity.getActivityStart();
		if (start == null) {
			return;
		}
		// A missing end puts the end at the start, which draws a minimum-width bar.
		Date end = activity.getActivityEnd() == null ? start : activity.getActivityEnd();
		// Clamped to -1, so a bar starting before the span keeps its left border just outside the
		// cell.
		int x1 = Math.max(-1, resolution.getX(start, getWidth()));
		// At least two pixels right of x1, then clamped to the width. With width 100, start at -40
		// and end at 30, this gives x1 = -1 and x2 = 30.
		int x2 = Math.min(getWidth(), Math.max(x1 + 2, resolution.getX(end, getWidth())));
		// Skips bars wholly outside the cell, such as one ending before the span (negative x2).
		if (x2 >= 0 && x1 < getWidth()) {
			g.setColor(selected ? Color.white : BAR);
			g.fillRect(x1, 3, x2 - x1, getHeight() - 6);
			g.setColor(BAR.darker());
			g.drawRect(x1, 3, x2 - x1 - 1, getHeight() - 7);
		}
	}
}
