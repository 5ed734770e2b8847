/*
 * Modal dialog that collects a new password typed twice and returns it from display. Both fields
 * share one document listener that checks them again after every edit and enables OK only for
 * equal, non-empty input. OK stores the password and closes the dialog; Cancel or closing the
 * window leaves the password null.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;

/**
 * Asks for a new password twice. OK is enabled only when both are given and the same.
 */
public class ChangePasswordDialog extends JDialog {

	private final JPasswordField txtPassword = new JPasswordField(16);
	private final JPasswordField txtConfirm = new JPasswordField(16);
	private final JButton btnOK = new JButton("OK");
	/**
	 * Stays null unless OK was pressed.
	 */
	private String password;

	public ChangePasswordDialog(String name) {
		super(GuiUtil.getMainFrame(), "Endre passord for " + name, true);
		JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
		fields.add(new JLabel("Nytt passord"));
		fields.add(txtPassword);
		fields.add(new JLabel("Bekreft passord"));
		fields.add(txtConfirm);
		fields.setBorder(new EmptyBorder(3, 3, 3, 3));
		JButton btnCancel = new JButton("Avbryt");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOK);
		buttons.add(btnCancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter presses OK, which does nothing while it is disabled.
		getRootPane().setDefaultButton(btnOK);

		DocumentChangeAdapter updater = new DocumentChangeAdapter() {
			public void documentChanged(DocumentEvent e) {
				// Example: "abc" and "abc" enable OK; "abc" and "abd" do not; two empty fields do
				// not either, because of the length check.
				btnOK.setEnabled(txtPassword.getPassword().length > 0 && Arrays.equals(txtPassword.getPassword(), txtConfirm.getPassword()));
			}
		};
		txtPassword.getDocument().addDocumentListener(updater);
		txtConfirm.getDocument().addDocumentListener(updater);
		// Both fields start empty and no document event has fired yet, so OK starts disabled.
		btnOK.setEnabled(false);
		btnOK.addActionListener(e -> {
			password = new String(txtPassword.getPassword());
			dispose();
		});
		btnCancel.addActionListener(e -> dispose());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/** Shows the dialog until it is closed; the new password, or null when cancelled. */
	public String display() {
		pack();
		setLocationRelativeTo(getOwner());
		// Blocks here while the modal dialog is open; dispose from either button lets it return.
		setVisible(true);
		return password;
	}
}
