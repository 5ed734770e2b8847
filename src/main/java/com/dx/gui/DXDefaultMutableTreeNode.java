/*
 * DefaultMutableTreeNode that only passes its user object to the superclass constructor.
 */
package com.dx.gui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node holding a model object (a Show, Activity, Ordre ...) as its user object.
 */
public class DXDefaultMutableTreeNode extends DefaultMutableTreeNode {
	public DXDefaultMutableTreeNode(Object userObject) {
		super(userObject);
	}
}
