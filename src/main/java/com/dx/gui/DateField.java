/*
 * Wraps a DateTextField and a picker button into one panel. Every read, write, null rule and
 * listener is forwarded to the text field, so a typed date and a picked date reach listeners the
 * same way. The button opens SelectDateDialog seeded with the current date and writes back only
 * when the dialog reports a choice. Focus listeners are moved to the text field, since that is
 * where focus goes.
 */
package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A date typed as dd.MM.yyyy, or picked with the button beside it. Starts empty; an emptied text
 * is refused unless setAllowNull(true).
 */
public class DateField extends JPanel implements DateTimeInput {

	/**
	 * false makes the text field parse and show dates, not times.
	 */
	private final DateTextField textField = new DateTextField(false);
	private final JButton button = new JButton("...");

	public DateField() {
		super(new BorderLayout());
		// Listeners of the text field then receive this panel as the source rather than the inner
		// field.
		textField.setSource(this);
		button.setMargin(new Insets(0, 2, 0, 2));
		// Clicking the button then takes no focus, so the text field's focus-lost commit does not
		// run on the click.
		button.setFocusable(false);
		button.addActionListener(e -> selectDate());
		add(textField, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
	}

	private void selectDate() {
		SelectDateDialog dialog = new SelectDateDialog(SwingUtilities.getWindowAncestor(this));
		// setDate runs only when display returns true; the text field fires listeners only if the
		// picked date differs from the stored one.
		if (dialog.display(this, getDate())) {
			setDate(dialog.getDate());
		}
	}

	public Date getDate() {
		return textField.getDate();
	}

	public void setDate(Date date) {
		textField.setDate(date);
	}

	public void setAllowNull(boolean allowNull) {
		textField.setAllowNull(allowNull);
	}

	public JTextField getTextField() {
		return textField;
	}

	void setShowButton(boolean show) {
		button.setVisible(show);
	}

	public void addDateTimeListener(DateTimeListener listener) {
		textField.addDateTimeListener(listener);
	}

	public void removeDateTimeListener(DateTimeListener listener) {
		textField.removeDateTimeListener(listener);
	}

	/** Focus goes to the text field, so its listeners hear of it (with the text field as source). */
	public synchronized void addFocusListener(FocusListener listener) {
		// textField is still null while the JPanel constructor runs, so a listener added during
		// construction stays on the panel.
		if (textField == null) {
			super.addFocusListener(listener);
		} else {
			textField.addFocusListener(listener);
		}
	}
}
