/*
 * The same component is returned for every header cell and draws itself from the shared resolution
 * when painted. It fills the header background, draws a bottom rule, then places one tick and
 * label per day (week) or per chosen hour (day) at the x the resolution gives for that time. Since
 * the start and the positions both come from the resolution, header ticks line up with the bars
 * GantRenderer draws.
 */
package com.dx.gui;

import com.dx.common.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Table header of a Gantt column: the hours of the day or the days of the week of the resolution.
 */
public class GantHeaderRenderer extends JComponent implements TableCellRenderer {
	private final GantRendererResolution resolution;

	public GantHeaderRenderer(GantRendererResolution resolution) {
		this.resolution = resolution;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return this;
	}

	public Dimension getPreferredSize() {
		// Fixed at 100 wide; the height is one line of the header font plus 4 pixels.
		return new Dimension(100, getFontMetrics(UIManager.getFont("TableHeader.font")).getHeight() + 4);
	}

	protected void paintComponent(Graphics g) {
		g.setFont(UIManager.getFont("TableHeader.font"));
		g.setColor(UIManager.getColor("TableHeader.background"));
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.gray);
		g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
		boolean week = resolution.getResolution() == GantRendererResolution.Resolution.WEEK;
		int count = week ? 7 : 24;
		// Every hour when there is room, else every 2nd, 3rd or 6th.
		int step = 1;
		// Steps through 1, 2, 3 and 6 hours until each label gets at least 24 pixels. With width
		// 300, step 1 gives 300/24 = 12, too small; step 2 gives 25, so every second hour is
		// labelled. Week mode always keeps step 1.
		while (!week && step < 6 && getWidth() * step / count < 24) {
			step = step == 3 ? 6 : step + 1;
		}
		SimpleDateFormat format = new SimpleDateFormat(week ? "EEE d.M." : "HH");
		for (int i = 0; i < count; i += step) {
			// Tick i lies i days or i hours after the span start.
			Date time = Util.add(resolution.getStart(), week ? Calendar.DATE : Calendar.HOUR_OF_DAY, i);
			int x = resolution.getX(time, getWidth());
			g.setColor(Color.gray);
			// Ticks run over the lower half only, leaving the upper half for the text.
			g.drawLine(x, getHeight() / 2, x, getHeight());
			g.setColor(UIManager.getColor("TableHeader.foreground"));
			// Text starts 2 pixels right of its tick, with its baseline one pixel below the font
			// ascent.
			g.drawString(format.format(time), x + 2, g.getFontMetrics().getAscent() + 1);
		}
	}
}
