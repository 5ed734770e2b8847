/*
 * Two labels fed from one date through TextUtil's date and time formats, placed at the cell's two
 * edges. A colour set on the pane is passed on to both labels.
 */
package com.dx.gui;

import com.dx.common.TextUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Table cell renderer component for a date and time: the date to the left, the time to the right.
 */
public class DateTimeRendererPane extends JPanel {
	private final JLabel lblDate = new JLabel();
	private final JLabel lblTime = new JLabel();

	public DateTimeRendererPane() {
		super(new BorderLayout());
		setBorder(new EmptyBorder(0, 2, 0, 2));
		add(lblDate, BorderLayout.WEST);
		add(lblTime, BorderLayout.EAST);
		// Runs the override once, so the labels take the pane's starting foreground.
		setForeground(getForeground());
	}

	public void setDateTime(Date date) {
		lblDate.setText(TextUtil.formatDate(date));
		lblTime.setText(TextUtil.formatTime(date));
	}

	public void setForeground(Color color) {
		super.setForeground(color);
		// The check covers calls made before the labels are assigned, such as from the superclass
		// constructor. lblTime is assigned right after lblDate, so one check covers both.
		if (lblDate != null) {
			lblDate.setForeground(color);
			lblTime.setForeground(color);
		}
	}
}
