/*
 * Modal dialog that lists expired reservations and lets the user either move one row's pickup
 * deadline later or clear all of them on the server. The clear button depends on whether the table
 * loaded rows, and the change button follows the table selection. Clearing calls the remote
 * reservations service for the current partner. It then resets the warning label if it showed the
 * expired-reservations message, logs the activity, and reloads shows and any existing seat-plan
 * model before closing the dialog.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.seats.RemoteReservations;
import com.dx.ebillett.util.ActivityLog;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SelectDateDialog;
import com.dx.gui.Spacer;
import com.dx.gui.StripedScrollPane;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ExpiredReservationsDialog extends JDialog implements ActionListener, ListSelectionListener {
	private JButton btnDoit;
	private JButton btnCancel;
	private ExpiredReservationsTable table;
	private JButton btnChange;
	
	/**
	 * Builds the layout with info text on top, the table in the center and the buttons at the
	 * bottom; the table queries its rows while being built, so its row count is already known
	 * here.
	 */
	public ExpiredReservationsDialog() throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Utgåtte reservasjoner", true);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		table = new ExpiredReservationsTable();
		content.add(new StripedScrollPane(table), BorderLayout.CENTER);
		JLabel lblInfo = new JLabel("<html><body>Listen under viser utgåtte reservasjoner." +
				"<br><b>Disse vil bli ryddet ved å trykke på \"Rydd reservasjoner\"</b>" +
				"<br>Du kan endre dato for hentefrist ved å velge en rad og trykke på \"Endre\"</body></html>");
		JPanel pnlTop = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3)); 
		pnlTop.add(lblInfo);
		content.add(pnlTop, BorderLayout.NORTH);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		
		btnChange = new JButton("Endre");
		pnlButtons.add(btnChange);
		pnlButtons.add(new Spacer(30, -1));
		
		btnDoit = new JButton("Rydd reservasjoner");
		pnlButtons.add(btnDoit);
		
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnCancel);
		
		btnDoit.addActionListener(this);
		btnCancel.addActionListener(this);
		
		btnChange.addActionListener(this);
		btnChange.setEnabled(false);
		// Disabled when the query found no expired reservations or failed; it is not updated
		// later, even after rows are removed.
		btnDoit.setEnabled(table.getRowCount() > 0);
		table.getSelectionModel().addListSelectionListener(this);
		
		content.add(pnlButtons, BorderLayout.SOUTH);
	}
	
	/**
	 * Sizes and centers the dialog; because it is modal, setVisible blocks the caller until the
	 * dialog is disposed.
	 */
	public void display() {
		this.setSize(750, 400);
		GuiUtil.center(this);
		this.setVisible(true);
	}

	/**
	 * All three buttons share this listener and the event source picks the branch; any source that
	 * is not cancel or clear is handled as the change button.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnCancel) {
			this.dispose();
		} else if (e.getSource() == btnDoit) {
			if (JOptionPane.showConfirmDialog(this, 
					"Alle reservasjoner i listen vil bli ryddet. Vil du fortsette?",
					"Rydd?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// The clearing runs as a task in its own dialog. Errors are shown in the main
				// frame, the loading page is disposed either way, and this dialog closes after
				// both success and failure.
				new RunnableDialog("Rydder reservasjoner", "Rydder reservasjoner...", new RunnableTask() {
					public void run() {
						try {
							LoadingPage.getInstance().showLoading("Rydder reservasjoner");
							RemoteHttpProxy.getInstance(RemoteReservations.class).clearExpiredReservations(
									Connection.getInstance().getPartner());
							// Only the expired-reservations warning is cleared, so a different
							// warning text stays visible.
							if (WarningLabel.getInstance().getText().equals("Sjekk utgåtte reservasjoner")) {
								WarningLabel.getInstance().setText("");
							}
							ActivityLog.getInstance().add("Ryddet reservasjoner");
							InternalModel.getInstance().reloadShows(Connection.getInstance().getPartner());
							// The seat-plan model is reloaded only if it already exists, so
							// clearing does not create one.
							if (SalModel.isInitialized()) {
								SalModel.getInstance().reload();
							}
						} catch (Exception e) {
							MainFrame.showError(e);
						} finally {
							LoadingPage.getInstance().dispose();
						}
						ExpiredReservationsDialog.this.dispose();
					}
				}, true);
			}
		} else {
			// e.getSource() == btnChange
			SelectDateDialog dateDialog = new SelectDateDialog(this);
			// The selected row's current deadline is the starting date, and the table gets the new
			// date only when display returns true.
			if (dateDialog.display(null, table.getSelectedEntryDate())) {
				table.setSelectedEntryDate(dateDialog.getDate());
			}
		}
	}

	/**
	 * Ignores intermediate selection events and enables the change button only while a row is
	 * selected.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			btnChange.setEnabled(table.getSelectedRow() >= 0);
		}
	}
}
