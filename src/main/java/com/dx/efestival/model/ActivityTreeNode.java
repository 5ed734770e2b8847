/*
 * Lets one tree hold different kinds of rows: each node gives its label, icon name and time span,
 * and setParent links it to the node above.
 */
package com.dx.efestival.model;

import java.util.Date;

/**
 * A node of the activity tree (partner, order, hall, show, activity...): its name and icon, the
 * time it spans, and its parent node (null for a root).
 */
public interface ActivityTreeNode
{
	String getTreeName();

	String getTreeIconName();

	Date getStartDateTime();

	Date getEndDateTime();

	void setParent(ActivityTreeNode parent);

	ActivityTreeNode getParent();
}
