/*
 * Base for modal dialogs owned by the main frame. A subclass builds its field panel and passes it,
 * with an OK label and handler, to addContent; it then calls display, which sizes, centres and
 * shows the dialog. Because the dialog is modal, setVisible in display blocks until the dialog is
 * disposed. Avbryt always disposes it, while OK disposes it only if the subclass's handler does.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A modal dialog over the main frame: its fields in the middle, an OK button and an Avbryt button
 * (which closes it) at the bottom right.
 */
public class OkCancelDialog extends JDialog {

	protected OkCancelDialog(String title) {
		super(GuiUtil.getMainFrame(), title, true);
	}

	/** Puts main in the middle and the buttons below it; the OK button, named okText, runs ok. */
	protected void addContent(Component main, String okText, ActionListener ok) {
		JButton btnOK = new JButton(okText);
		JButton btnCancel = new JButton("Avbryt");
		btnOK.addActionListener(ok);
		// Cancel only closes the window; nothing the user typed is kept or saved.
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOK);
		buttons.add(btnCancel);
		getContentPane().add(main, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public void display() {
		pack();
		GuiUtil.center(this);
		setVisible(true);
	}
}
