/*
 * Modal dialog that lets the user pick a month of a given year and turns the choice into a from/to
 * pair covering that whole month. The caller runs displayDialog, which blocks until OK or Avbryt
 * disposes the dialog, and then reads getFrom and getTo. Those stay null unless OK was pressed
 * with a month selected. The list opens on the current month and the year field on the current
 * year.
 */
package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.VerifyNumberTextField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MonthSelector extends JDialog implements ActionListener,
		ListSelectionListener {

	private JList list = new JList();
	private JButton btnOK;
	private JButton btnCancel;
	/**
	 * Starts true so that closing the window without a button also reports a cancel.
	 */
	private boolean cancelled = true;
	private Date from;
	private Date to;
	/**
	 * Keeps the time of day from construction, which therefore carries into both from and to.
	 */
	private GregorianCalendar calendar = new GregorianCalendar();
	private VerifyNumberTextField nfYear = new VerifyNumberTextField();

	public MonthSelector() throws HeadlessException {
		super(MainFrame.getMainFrame(), "Velg måned", true);
		calendar.setTime(new Date());
		nfYear.setValue(calendar.get(Calendar.YEAR));
		list.setModel(new Model());
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(new JScrollPane(list), BorderLayout.CENTER);
		content.add(nfYear, BorderLayout.NORTH);
		JPanel pnlButtons = new JPanel(new FlowLayout());
		btnOK = new JButton("OK");
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		content.add(pnlButtons, BorderLayout.SOUTH);
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		int month = cal.get(Calendar.MONTH);
		list.setSelectionInterval(month, month);
		// Added after the initial selection, so preselecting the current month fires no event.
		list.getSelectionModel().addListSelectionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnCancel) {
			cancelled = true;
			dispose();
		} else {
			int month = list.getSelectedIndex();
			if (month < 0){
				cancelled = true;
				dispose();
			} else {
				cancelled = false;
				calendar.set(Calendar.YEAR, nfYear.getValue().intValue());
				// Day 1 of the chosen month gives from; list index 1 (Calendar.FEBRUARY) yields
				// the first of February of the entered year.
				calendar.set(Calendar.DATE, 1);
				calendar.set(Calendar.MONTH, month);
				from = calendar.getTime(); 
				// getActualMaximum follows both month and leap year, so to lands on the 29th of
				// February in a leap year and the 28th otherwise.
				calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
				to = calendar.getTime();
				dispose();
			}
		}
	}
	
	public Date getFrom(){
		return from;
	}
	
	public Date getTo(){
		return to;
	}
	
	public boolean displayDialog() {
		pack();
		GuiUtil.center(this);
		setVisible(true);
		// setVisible blocks here because the dialog is modal, so cancelled already holds the
		// result.
		return !cancelled;
	}

	private class Model extends AbstractListModel {

		@Override
		public int getSize() {
			return 12;
		}

		@Override
		public Object getElementAt(int index) {
			// Indexes 0 to 11 match Calendar.JANUARY to Calendar.DECEMBER, which actionPerformed
			// relies on when it passes the index as MONTH; other indexes give null.
			switch (index) {
			case Calendar.JANUARY:
				return "Januar";
			case Calendar.FEBRUARY:
				return "Februar";
			case Calendar.MARCH:
				return "Mars";
			case Calendar.APRIL:
				return "April";
			case Calendar.MAY:
				return "Mai";
			case Calendar.JUNE:
				return "Juni";
			case Calendar.JULY:
				return "Juli";
			case Calendar.AUGUST:
				return "August";
			case Calendar.SEPTEMBER:
				return "September";
			case Calendar.OCTOBER:
				return "Oktober";
			case Calendar.NOVEMBER:
				return "November";
			case Calendar.DECEMBER:
				return "Desember";
			}

			return null;
		}

	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			// OK is enabled only while some month is selected.
			btnOK.setEnabled(list.getSelectedIndex() >= 0);
		}
	}

}
