/*
 * Modal dialog for picking a customer: a table of customers, built with the kreditt flag, sits in
 * a striped scroll pane above a row holding an email checkbox, OK and Avbryt. Each settled
 * selection change stores the chosen customer in a field and enables OK only when one is chosen.
 * OK, Avbryt or an action event from the table all close the dialog, and only Avbryt clears the
 * stored choice. Callers construct it, call display, which blocks until the dialog closes because
 * it is modal, then read getKunde and sendEmail.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Kunde;
import com.dx.gui.StripedViewport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VelgKundeDialog extends JDialog
				implements ListSelectionListener, ActionListener
	{
	/**
	 * Set by selection changes and cleared only by Avbryt, so after the dialog closes it holds the
	 * customer that was selected at the moment it closed.
	 */
	private Kunde selected;
	private KundeTable table;
	private JButton btnOK;
	private JButton btnCancel;
	private JCheckBox chkSendMail = new JCheckBox("Send billetter på epost");
	
	public VelgKundeDialog(boolean kreditt)
		throws HeadlessException, DatabaseException
		{
		super(MainFrame.getMainFrame(), "Velg kunde", true);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		table = new KundeTable(kreditt);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewport(new StripedViewport(table));
		
		scrollPane.setOpaque(true);
		scrollPane.setBackground(Color.white);
		
		table.addActionListener(this);
		content.add(scrollPane);
		
		table.getSelectionModel().addListSelectionListener(this);
		
		btnOK = new JButton("OK");
		// Stays disabled until valueChanged sees a non-null customer.
		btnOK.setEnabled(false);
		btnCancel = new JButton("Avbryt");
		
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(chkSendMail);
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		
		content.add(pnlButtons, BorderLayout.SOUTH);
		}
	
	public void display()
		{
		setSize(380, 400);
		GuiUtil.center(this);
		addWindowListener(new WindowAdapter()
			{
			public void windowOpened(WindowEvent e)
				{
				// Gives the table keyboard focus once the window is open, so a customer can be
				// picked without clicking first.
				table.requestFocusInWindow();
				}
			});
		// Blocks here until actionPerformed disposes the dialog.
		setVisible(true);
		}
	
	public Kunde getKunde()
		{
		return selected;
		}
	
	public boolean sendEmail()
		{
		return chkSendMail.isSelected();
		}

	public void valueChanged(ListSelectionEvent e)
		{
		// Skips intermediate events while a drag is in progress, so the field is only updated once
		// the selection has settled.
		if(!e.getValueIsAdjusting())
			{
			selected = table.getSelectedKunde();
			btnOK.setEnabled(selected != null);
			}
		}
	
	public void actionPerformed(ActionEvent e)
		{
		// Any other source keeps the current selection, so OK and an action event from the table
		// both return the selected customer.
		if (e.getSource() == btnCancel)
			{
			selected = null;
			}
		dispose();
		}
	}
