package com.dx.treetable;

import javax.swing.tree.TreeModel;

/**
 * A tree whose nodes have column values. The column whose class is TreeTableModel.class is drawn as
 * the tree.
 */
public interface TreeTableModel extends TreeModel {
	int getColumnCount();

	String getColumnName(int column);

	Class<?> getColumnClass(int column);

	Object getValueAt(Object node, int column);
}
