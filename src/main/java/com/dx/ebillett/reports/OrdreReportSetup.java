/*
 * Modal dialog for choosing an order, used by the order reports. One tab lists orders and another
 * lists leietakere. Choosing a leietaker passes it to the order table via setLeietaker, and OK is
 * enabled only while an order is selected. The caller runs display, which blocks until a button
 * disposes the dialog, then reads getOrdre and visPerForestilling.
 */
package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;
import com.dx.ebillett.backend.LeietakerTable;
import com.dx.ebillett.backend.OrdreTable;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OrdreReportSetup extends JDialog implements ActionListener {

	private OrdreTable ordreTable;
	private LeietakerTable leietakerTable;
	private JButton btnOK;
	private JButton btnCancel;
	/**
	 * Stays true unless OK is pressed, so Avbryt or closing the window both count as a cancel.
	 */
	private boolean wasCancelled = true;
	private JCheckBox checkBox;

	public OrdreReportSetup() {
		super(MainFrame.getMainFrame(), "Velg ordre", true);
		leietakerTable = new LeietakerTable();
		ordreTable = new OrdreTable(null, true);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(ordreTable, "Ordrer");
		tabbedPane.add(leietakerTable, "Leietakere");
		JPanel pnlCheckbox = new JPanel(new FlowLayout(FlowLayout.LEFT));
		checkBox = new JCheckBox("Vis per forestilling", false);
		pnlCheckbox.add(checkBox);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOK = new JButton("OK");
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);

		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		// Starts disabled because no order is selected yet; the order table listener below turns
		// it on.
		btnOK.setEnabled(false);

		ordreTable.addSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					btnOK.setEnabled(ordreTable.getSelectedOrdre() != null);
				}
			}
		});
		
		leietakerTable.addSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()){
					// Only settled selections are forwarded, so dragging across rows does not call
					// setLeietaker for every row passed.
					ordreTable.setLeietaker(leietakerTable.getSelectedLeietaker());
				}
			}
		});
		
		contentPane.add(pnlCheckbox, BorderLayout.NORTH);
		contentPane.add(tabbedPane, BorderLayout.CENTER);
		contentPane.add(pnlButtons, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK){
			wasCancelled = false;
		}
		// Both buttons close the dialog; only the event source decides the result.
		dispose();
	}

	public boolean display() {
		setSize(400, 300);
		GuiUtil.center(this);
		setVisible(true);
		return !wasCancelled;
	}

	public Ordre getOrdre() {
		// Read from the table at call time, so call it after display returns true.
		return ordreTable.getSelectedOrdre();
	}

	public boolean visPerForestilling() {
		return checkBox.isSelected();
	}

}
