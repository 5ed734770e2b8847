/*
 * Modal dialog that shows a ResourceSelecterTable for one order, with OK and Avbryt buttons. OK
 * runs table.save inside a RunnableDialog, then reloads ResourceBooking through DatabaseWatcher so
 * that registered views can refresh. Any other button only disposes. Call display to size, centre
 * and show it; being modal, setVisible blocks until the dialog is disposed.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ResourceSelecterDialog extends JDialog implements ActionListener {
	private JButton btnOK;
	private JButton btnCancel;
	private ResourceSelecterTable table;

	static {
		GuiUtil.disableEscape(ResourceSelecterDialog.class);
	}

	public ResourceSelecterDialog(Ordre ordre) {
		super(GuiUtil.getMainFrame(), "Ressurser", true);
		getContentPane().setLayout(new BorderLayout());

		this.table = new ResourceSelecterTable(ordre);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		btnOK = new JButton("OK");
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);

		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
	}

	public void display() {
		setSize(750, 480);
		GuiUtil.center(this);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", "Lagrer ressurser", new RunnableTask() { 
				public void run() {
					try {
						table.save();
						// Reached only if save did not throw, so a failed save triggers no reload.
						DatabaseWatcher.getInstance().reload(ResourceBooking.class);
					}
					catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
					// Runs after an error as well, so the dialog closes either way and unsaved
					// selections are lost.
					dispose();
				}
			}, true);
		} else {
			// Any source other than btnOK, which here means Avbryt, closes the dialog without
			// saving.
			dispose();
		}

	}
}
