/*
 * Builds a stacked panel once, in the constructor, from the model: for each category a bold
 * heading with a grey bottom rule, then one left-aligned button per action. Later changes to the
 * model are not shown.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Side bar listing the model's categories, each as a heading over a column of its actions.
 */
public class CategorySelectionPanel extends JPanel {
	public CategorySelectionPanel(CategorySelectionPanelModel model) {
		super(new VerticalFlowLayout(2));
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		for (int category = 0; category < model.getCategories(); category++) {
			JLabel heading = new JLabel(model.getCategory(category));
			heading.setFont(heading.getFont().deriveFont(Font.BOLD));
			heading.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));
			add(heading);
			for (int i = 0; i < model.getActions(category); i++) {
				JButton button = new JButton(model.getAction(category, i));
				button.setHorizontalAlignment(SwingConstants.LEFT);
				// The buttons take no focus, so clicking one leaves the focus where it was.
				button.setFocusable(false);
				add(button);
			}
		}
	}
}
