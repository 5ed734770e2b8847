/*
 * The private constructor builds the layout and the OK and cancel buttons, with this dialog as
 * their listener; the public constructors choose the input component and may show the dialog at
 * once. display blocks in setVisible until actionPerformed records whether OK was meant and
 * disposes the dialog. getInput and getValue then read the input through value.
 */
package com.dx.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A modal dialog asking for one input: a line of text, a choice among radio buttons, an item of a
 * combo box, or whatever a given panel holds. It is shown by getInput/getValue, or at once by
 * the constructors with a display flag. A cancelled dialog gives null.
 */
public class SimpleInputDialog extends JDialog implements ActionListener {

	private final JComponent input;
	private JRadioButton[] buttons;
	private final JButton btnOk;
	private boolean ok;
	/**
	 * Set by display, so getInput after a displaying constructor reads that answer instead of
	 * showing the dialog again.
	 */
	private boolean shown;

	public SimpleInputDialog(Component owner, String title, String message) {
		this(owner, title, message, "");
	}

	public SimpleInputDialog(Component owner, String title, String message, boolean display) {
		this(owner, title, message, "");
		if (display) display();
	}

	public SimpleInputDialog(Component owner, String title, String message, String text) {
		this(owner, title, message, new JTextField(text, 30), "OK", "Avbryt");
		((JTextField) input).addActionListener(this);
	}

	public SimpleInputDialog(Component owner, JRadioButton[] buttons, String title, String message, String okText,
			String cancelText, boolean display) {
		// One row per button; the buttons are not grouped here, so value returns the first
		// selected one in array order.
		this(owner, title, message, new JPanel(new GridLayout(buttons.length, 1)), okText, cancelText);
		this.buttons = buttons;
		for (JRadioButton button : buttons) input.add(button);
		if (display) display();
	}

	public SimpleInputDialog(Component owner, JPanel panel, String title, String okText, String cancelText, boolean display) {
		// No message, so no label appears above the panel.
		this(owner, title, null, panel, okText, cancelText);
		if (display) display();
	}

	public SimpleInputDialog(Component owner, JComboBox combo, String title, String message, String okText,
			String cancelText, boolean display) {
		this(owner, title, message, combo, okText, cancelText);
		if (display) display();
	}

	private SimpleInputDialog(Component owner, String title, String message, JComponent input, String okText, String cancelText) {
		// A component that is not a window is replaced by its window; without an owner the dialog
		// has none and is centred on the screen.
		super(owner instanceof Window ? (Window) owner : owner == null ? null : SwingUtilities.getWindowAncestor(owner), title,
				ModalityType.APPLICATION_MODAL);
		this.input = input;
		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(new EmptyBorder(10, 10, 10, 10));
		if (message != null) content.add(new JLabel(message), BorderLayout.NORTH);
		content.add(input, BorderLayout.CENTER);
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOk = new JButton(okText);
		JButton btnCancel = new JButton(cancelText);
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		pnlButtons.add(btnOk);
		pnlButtons.add(btnCancel);
		content.add(pnlButtons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter in inputs other than the text field presses OK.
		getRootPane().setDefaultButton(btnOk);
		GuiUtil.enableEscape(this);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Puts the caret in the input once the dialog is up, so the user can type at once.
				SimpleInputDialog.this.input.requestFocusInWindow();
			}
		});
	}

	/** The text given, the chosen button's text or the chosen item as text; null if cancelled. */
	public String getInput() {
		if (!shown) display();
		if (!ok) return null;
		Object value = value();
		if (value instanceof JRadioButton) return ((JRadioButton) value).getText();
		// A panel input gives the panel itself and an unchosen radio group gives null; both become
		// "".
		return value == null || value == input ? "" : value.toString();
	}

	/**
	 * Shows the dialog in the given size. Gives the text, the chosen button, the chosen item or
	 * the panel; null if cancelled.
	 */
	public Object getValue(int width, int height) {
		// The size set here survives, since display packs only a dialog of zero width.
		setSize(width, height);
		display();
		return ok ? value() : null;
	}

	private Object value() {
		if (input instanceof JTextField) return ((JTextField) input).getText();
		if (input instanceof JComboBox) {
			JComboBox combo = (JComboBox) input;
			// An editable combo with nothing selected gives the text in its editor, e.g. what the
			// user typed.
			return combo.getSelectedItem() != null || !combo.isEditable() ? combo.getSelectedItem() : combo.getEditor().getItem();
		}
		if (buttons != null) {
			for (JRadioButton button : buttons) {
				if (button.isSelected()) return button;
			}
			return null;
		}
		// A panel is handed back as is, for the caller to read its fields.
		return input;
	}

	private void display() {
		shown = true;
		// Closing the window without OK leaves this false, which getInput and getValue read as
		// cancelled.
		ok = false;
		if (getWidth() == 0) pack();
		setLocationRelativeTo(getOwner());
		// Application modal, so this call returns only after the dialog is disposed.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		// Enter in the text field counts as OK, since the field reports itself as the source; any
		// other button means cancel.
		ok = e.getSource() == btnOk || e.getSource() == input;
		dispose();
	}
}
