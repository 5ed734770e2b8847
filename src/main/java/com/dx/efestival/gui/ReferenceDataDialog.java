/*
 * Wraps the shared editor in a DXPopup, with a confirm button and a cancel button, opened over the
 * browser. It takes over the editor's change listener, so the confirm button is enabled only while
 * the editor reports changes. Confirming saves through the editor and reloads the browser, and
 * either button closes the popup.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ReferenceDataDialog <T> extends JPanel implements ChangeListener, ActionListener {

	private JButton btnOK;
	private JButton btnCancel;
	private ReferenceDataBrowser browser;
	private ReferenceDataEditor editor;
	private DXPopup popup;

	public ReferenceDataDialog(ReferenceDataBrowser browser, ReferenceDataEditor editor) {
		this.browser = browser;
		this.editor = editor;
		setLayout(new BorderLayout());
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// The label depends on whether the editor already holds an object, so select must have
		// been called before this dialog is built.
		btnOK = new JButton(editor.getObject() == null ? "Opprett" : "OK");
		btnCancel = new JButton("Avbryt");
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		
		btnOK.setEnabled(false);
		editor.setClazz(browser.getClazz());
		add(editor, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);
		
		popup = new DXPopup(browser, this, "Rediger " + editor.getDescription());
		popup.open();
		
		// Set after the popup opens; from then on the editor's change events reach this dialog
		// instead of the browser.
		editor.setChangeListener(this);
	}
	
	@Override
	public void change(Change change) {
		btnOK.setEnabled(editor.isChanged());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnOK) {
			try {
				editor.save();
				browser.reload();
			} catch (DatabaseException e1) {
				GuiUtil.showError(e1);
			}
		}
		// Closes on both buttons, and also after a failed save once the error has been shown.
		popup.close();
	}
	
}
