/*
 * Modal dialog around a ReferenceDataSearchPanel whose display blocks until the panel reports a
 * choice, then returns it. The panel's listener is set to this dialog, so objectSelected stores
 * the result and disposes, which ends the modal wait; a cancel reports null.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;

import javax.swing.JDialog;

public class ReferenceDataSearchDialog <T extends DataObject> extends JDialog implements SelectedListener<T> {

	private ReferenceDataSearchPanel<T> searchPanel;
	private T object;
	
	public ReferenceDataSearchDialog(String title, ReferenceDataSearchPanel<T> searchPanel)
			throws HeadlessException {
		super(MainFrame.getMainFrame(), title, true);
		this.searchPanel = searchPanel;
		searchPanel.setListener(this);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(searchPanel, BorderLayout.CENTER);
	}
	
	public T display(int width, int height) {
		setSize(width, height);
		GuiUtil.center(this);
		setVisible(true);
		return object;
	}

	@Override
	public void objectSelected(T object) {
		this.object = object;
		dispose();
	}

}
