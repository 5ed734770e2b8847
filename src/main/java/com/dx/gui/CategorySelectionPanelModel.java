/*
 * Counts and items by index: getActions(c) gives the number of actions in category c, which are
 * read with getAction(c, i) for i from 0.
 */
package com.dx.gui;

import javax.swing.Action;

/**
 * Categories of actions for a CategorySelectionPanel.
 */
public interface CategorySelectionPanelModel {
	int getCategories();

	String getCategory(int categoryIndex);

	int getActions(int categoryIndex);

	Action getAction(int categoryIndex, int index);
}
