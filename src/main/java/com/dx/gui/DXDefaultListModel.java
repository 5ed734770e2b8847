/*
 * DefaultListModel with a public addAll that takes a List and passes it to the inherited addAll.
 */
package com.dx.gui;

import java.util.List;

import javax.swing.DefaultListModel;

/**
 * DefaultListModel that takes a whole list at once.
 */
public class DXDefaultListModel<T> extends DefaultListModel<T> {
	public void addAll(List<T> objects) {
		super.addAll(objects);
	}
}
