/*
 * Pairs a text field with a small "..." button in one panel and forwards the usual text-field
 * calls to the inner field. The text calls and getDocument go to the field, but addActionListener
 * goes to the button. Listeners therefore fire on button clicks, not on Enter in the field.
 */
package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * A text field with a "..." button beside it; the action listeners hear the button (e.g. to
 * choose a file whose name goes in the text).
 */
public class MoreTextField extends JPanel {

	private final JTextField textField = new JTextField();
	private final JButton button = new JButton("...");

	public MoreTextField() {
		// Two-pixel horizontal gap between the field and the button.
		super(new BorderLayout(2, 0));
		// Narrow side margins keep the button hardly wider than its three dots.
		button.setMargin(new Insets(0, 2, 0, 2));
		add(textField, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
	}

	public String getText() {
		return textField.getText();
	}

	public void setText(String text) {
		textField.setText(text);
	}

	public Document getDocument() {
		return textField.getDocument();
	}

	public JTextField getTextField() {
		return textField;
	}

	public JButton getButton() {
		return button;
	}

	public void addActionListener(ActionListener listener) {
		button.addActionListener(listener);
	}
}
