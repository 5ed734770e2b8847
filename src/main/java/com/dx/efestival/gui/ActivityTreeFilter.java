/*
 * Interface for one filter: matches tells whether a node of the activity tree passes the filter.
 */
package com.dx.efestival.gui;

import com.dx.gui.DXDefaultMutableTreeNode;

/**
 * Decides which nodes of the activity tree are shown.
 */
public interface ActivityTreeFilter {
	boolean matches(DXDefaultMutableTreeNode node);
}
