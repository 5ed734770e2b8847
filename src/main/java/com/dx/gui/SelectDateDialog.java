/*
 * Modal dialog around a DXCalendar. display sets the date and blocks in setVisible until OK,
 * Cancel or the close box disposes the dialog, then reports whether OK was used; getDate reads the
 * calendar afterwards.
 */
package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * A modal month calendar to pick a day with.
 */
public class SelectDateDialog extends JDialog {

	private final DXCalendar calendar = new DXCalendar(true);
	/**
	 * Set to true only through OK; Cancel and the close box leave it false.
	 */
	private boolean selected;

	public SelectDateDialog(Window owner) {
		super(owner, "Velg dato", ModalityType.APPLICATION_MODAL);
		JButton btnOK = new JButton("OK");
		JButton btnCancel = new JButton("Avbryt");
		btnOK.addActionListener(e -> close(true));
		btnCancel.addActionListener(e -> close(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOK);
		buttons.add(btnCancel);
		calendar.setBorder(new EmptyBorder(3, 3, 3, 3));
		getContentPane().add(calendar, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// OK is the default button, so Enter confirms the date.
		getRootPane().setDefaultButton(btnOK);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	private void close(boolean ok) {
		selected = ok;
		dispose();
	}

	/**
	 * Shows the dialog by relativeTo (or its owner) with the day of date (today when null)
	 * selected, until the user closes it. True when closed with OK.
	 */
	public boolean display(Component relativeTo, Date date) {
		// Reset so that a reused dialog closed with the close box does not report an earlier OK.
		selected = false;
		calendar.setDate(date != null ? date : new Date());
		pack();
		setLocationRelativeTo(relativeTo != null ? relativeTo : getOwner());
		// Blocks until close disposes the dialog, because the dialog is application modal.
		setVisible(true);
		return selected;
	}

	/** The chosen day, at midnight. */
	public Date getDate() {
		return calendar.getDate();
	}
}
