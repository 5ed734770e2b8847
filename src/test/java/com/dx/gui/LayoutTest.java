/*
 * Tests SplitLayout and VerticalFlowLayout by sizing a bare panel and calling doLayout directly,
 * with no window. SplitLayout children are placed by the constraint strings "LEFT" and "RIGHT".
 */
package com.dx.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class LayoutTest {
	/**
	 * Only the preferred size is set, which the layouts may use.
	 */
	private static JPanel box(int width, int height) {
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(width, height));
		return panel;
	}

	/**
	 * doLayout calls the panel's layout manager directly with the size just set.
	 */
	private static void layout(JPanel parent, int width, int height) {
		parent.setSize(width, height);
		parent.doLayout();
	}

	@Test
	void splitLayoutGivesTheFixedPartItsSizeAndTheRestToTheOther() {
		JPanel banner = box(10, 10);
		JPanel page = box(10, 10);
		// Vertical with a fixed 80: LEFT takes the top 80 pixels and RIGHT the remaining 400 of
		// 480.
		JPanel wizard = new JPanel(new SplitLayout(true, 80));
		wizard.add(banner, "LEFT");
		wizard.add(page, "RIGHT");
		layout(wizard, 640, 480);
		assertEquals(new Rectangle(0, 0, 640, 80), banner.getBounds());
		assertEquals(new Rectangle(0, 80, 640, 400), page.getBounds());

		JPanel list = box(10, 10);
		JPanel detail = box(10, 10);
		// The third argument puts the fixed size on RIGHT, at the bottom: 600 - 220 = 380. The
		// order of adding does not matter.
		SplitLayout windowLayout = new SplitLayout(true, 220, true);
		JPanel window = new JPanel(windowLayout);
		window.add(detail, "RIGHT");
		window.add(list, "LEFT");
		layout(window, 800, 600);
		assertEquals(new Rectangle(0, 380, 800, 220), detail.getBounds());
		// A new size of 373 leaves LEFT 600 - 373 = 227.
		windowLayout.setSize(373);
		layout(window, 800, 600);
		assertEquals(new Rectangle(0, 0, 800, 227), list.getBounds());

		JPanel calendar = box(180, 10);
		// With size 0 the LEFT side gets its preferred width of 180.
		JPanel days = new JPanel(new SplitLayout(false, 0));
		days.add(calendar, "LEFT");
		days.add(box(10, 10), "RIGHT");
		layout(days, 500, 200);
		assertEquals(180, calendar.getWidth());

		// A float is a fraction of the width: 0.4 × 500 = 200.
		JPanel half = new JPanel(new SplitLayout(false, 0.4f));
		JPanel left = box(10, 10);
		JPanel right = box(10, 10);
		half.add(left, "LEFT");
		half.add(right, "RIGHT");
		layout(half, 500, 100);
		assertEquals(new Rectangle(0, 0, 200, 100), left.getBounds());
		right.setVisible(false);
		layout(half, 500, 100);
		assertEquals(500, left.getWidth(), "a hidden side leaves all room to the other");
	}

	@Test
	void verticalFlowLayoutStacksFullWidthRowsFromTheTop() {
		// Rows take the full width at their preferred height with a 5-pixel gap; the preferred
		// height is their sum plus the gap.
		JPanel panel = new JPanel(new VerticalFlowLayout());
		Component label = new JLabel("Skriv inn kortnummer");
		Component field = new JTextField();
		panel.add(label);
		panel.add(field);
		layout(panel, 300, 400);
		int labelHeight = label.getPreferredSize().height;
		assertEquals(new Rectangle(0, 0, 300, labelHeight), label.getBounds());
		assertEquals(new Rectangle(0, labelHeight + 5, 300, field.getPreferredSize().height), field.getBounds());
		assertEquals(labelHeight + 5 + field.getPreferredSize().height, panel.getPreferredSize().height);
	}
}
