/*
 * Builds a modal dialog whose fields are seeded from the given dates or from the allotment, then
 * lets the caller read the user's choices through plain getters once display has returned. The OK
 * button closes the dialog only when there is a start date and a positive night count. Cancel, or
 * closing the window, leaves the result false. The getters read the live fields, so they give
 * meaningful answers only after display returned true.
 */
package com.dx.efestival.booking;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.gui.DateField;
import com.dx.gui.NumberTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Asks how persons dropped on an allotment are to be booked: first night, number of nights, price,
 * whether rooms are filled up, billed and for smokers, and a note. The dates default to the ones
 * given (e.g. an artist's arrival and departure), else to the allotment's period.
 */
public class TestDropDialog extends JDialog {
	private final DateField dfStart = new DateField();
	private final NumberTextField txtNights = new NumberTextField(NumberTextField.INTEGER);
	private final NumberTextField txtPrice = new NumberTextField(NumberTextField.FLOAT);
	private final JCheckBox chkFill = new JCheckBox("Fyll opp rom", true);
	private final JCheckBox chkBill = new JCheckBox("Faktureres", true);
	private final JCheckBox chkSmoke = new JCheckBox("Røyk");
	private final JTextArea txtNote = new JTextArea(3, 20);
	/**
	 * Set only by the OK listener and read by display after the modal dialog closes, so it stays
	 * false after Avbryt or after closing the window.
	 */
	private boolean ok;

	public TestDropDialog(RoomAlotment alotment, Date from, Date to) {
		super(GuiUtil.getMainFrame(), "Booking", true);
		// Each end falls back to the allotment on its own, so a given arrival with no departure
		// counts nights up to the allotment's end.
		Date start = from != null ? Util.ensureDate(from) : alotment.getFrom();
		Date end = to != null ? to : alotment.getTo();
		dfStart.setDate(start);
		// Proposes at least one night: when Util.getDays gives 0 or less for the period, the field
		// shows 1.
		txtNights.setValue(Math.max(1, Util.getDays(start, end)));
		txtPrice.setValue(alotment.getAgreedPrice());
		GuiUtil.configureLineWrap(txtNote);

		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Første natt"));
		fields.add(dfStart);
		fields.add(new JLabel("Antall netter"));
		fields.add(txtNights);
		fields.add(new JLabel("Pris"));
		fields.add(txtPrice);
		fields.add(chkFill);
		fields.add(chkBill);
		fields.add(chkSmoke);
		JPanel main = new JPanel(new BorderLayout(4, 4));
		main.setBorder(new EmptyBorder(6, 6, 6, 6));
		main.add(fields, BorderLayout.NORTH);
		main.add(new JScrollPane(txtNote), BorderLayout.CENTER);

		JButton btnOK = new JButton("OK");
		JButton btnCancel = new JButton("Avbryt");
		btnOK.addActionListener(e -> {
			// An empty date or a blank or zero night count keeps the dialog open without a
			// message, so the user must correct the fields or cancel.
			ok = dfStart.getDate() != null && getNights() > 0;
			if (ok) {
				dispose();
			}
		});
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOK);
		buttons.add(btnCancel);
		getContentPane().add(main, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter in any field acts as OK and goes through the same check.
		getRootPane().setDefaultButton(btnOK);
	}

	/** Shows the dialog; true when the user chose OK with a start date and at least one night. */
	public boolean display() {
		// pack comes first so the size is known before centering; setVisible blocks because the
		// dialog is modal, so ok is read only after it closes.
		pack();
		GuiUtil.center(this);
		setVisible(true);
		return ok;
	}

	public Date getStart() {
		return Util.ensureDate(dfStart.getDate());
	}

	public int getNights() {
		Number nights = txtNights.getValue();
		// A blank field counts as 0 nights, which the OK check rejects.
		return nights != null ? nights.intValue() : 0;
	}

	public boolean shouldFill() {
		return chkFill.isSelected();
	}

	public boolean shouldBill() {
		return chkBill.isSelected();
	}

	public float getPrice() {
		Number price = txtPrice.getValue();
		// A blank price reads as 0.
		return price != null ? price.floatValue() : 0f;
	}

	public boolean isSmoke() {
		return chkSmoke.isSelected();
	}

	public String getNote() {
		return txtNote.getText();
	}
}
