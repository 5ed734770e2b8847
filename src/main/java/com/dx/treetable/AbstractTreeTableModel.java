package com.dx.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree-table model over javax.swing.tree.TreeNode nodes (such as DefaultMutableTreeNode). Subclasses
 * give the columns and fire the changes they make to the nodes.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {
	protected TreeNode root;
	protected EventListenerList listenerList = new EventListenerList();

	public AbstractTreeTableModel() {
	}

	public AbstractTreeTableModel(TreeNode root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	/** Replaces the whole tree. */
	public void setRoot(TreeNode root) {
		this.root = root;
		fire(3, new TreeModelEvent(this, root == null ? null : new Object[] { root }));
	}

	public Object getChild(Object parent, int index) {
		return ((TreeNode) parent).getChildAt(index);
	}

	public int getChildCount(Object parent) {
		return ((TreeNode) parent).getChildCount();
	}

	public int getIndexOfChild(Object parent, Object child) {
		return ((TreeNode) parent).getIndex((TreeNode) child);
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void addTreeModelListener(TreeModelListener listener) {
		listenerList.add(TreeModelListener.class, listener);
	}

	public void removeTreeModelListener(TreeModelListener listener) {
		listenerList.remove(TreeModelListener.class, listener);
	}

	protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(0, new TreeModelEvent(source, path, childIndices, children));
	}

	protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(1, new TreeModelEvent(source, path, childIndices, children));
	}

	protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(2, new TreeModelEvent(source, path, childIndices, children));
	}

	private void fire(int type, TreeModelEvent event) {
		TreeModelListener[] listeners = listenerList.getListeners(TreeModelListener.class);
		for (int i = listeners.length - 1; i >= 0; i--) {
			switch (type) {
				case 0: listeners[i].treeNodesChanged(event); break;
				case 1: listeners[i].treeNodesInserted(event); break;
				case 2: listeners[i].treeNodesRemoved(event); break;
				default: listeners[i].treeStructureChanged(event);
			}
		}
	}
}
