/*
 * Shows a modal dialog in which the user picks an order from an OrdreTable and returns it to the
 * caller. getOrdre sizes, centres and shows the dialog. Because the dialog is modal, setVisible
 * blocks until actionPerformed disposes it, and getOrdre then returns whatever is in the ordre
 * field. A toolbar above the table carries edit, copy-link and filter actions. A new-order action
 * is added only when a date is given.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.ebillett.backend.actions.CopyOrdreLinkAction;
import com.dx.ebillett.backend.actions.EditOrdreAction;
import com.dx.ebillett.backend.actions.FilterOrdreAction;
import com.dx.ebillett.backend.actions.NyOrdreAction;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.gui.ToolbarPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SelectOrdreDialog extends JDialog implements ActionListener {

	private JButton btnOK;
	private JButton btnCancel;

	private OrdreTable table;

	/**
	 * Stays null unless a non-cancel action event arrives, so cancelling or closing the window
	 * makes getOrdre return null.
	 */
	private Ordre ordre = null;

	public SelectOrdreDialog(JDialog dialog) throws HeadlessException {
		super(dialog, "Velg ordre", true);
		// No date is passed, so this dialog offers no new-order action.
		init(null);
	}

	public SelectOrdreDialog(Date dato) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Velg ordre", true);
		init(dato);
	}

	private void init(Date date) {

		table = new OrdreTable(true);
		table.setActionListener(this);

		ToolbarPanel toolbar = new ToolbarPanel(table);

		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		content.add(toolbar, BorderLayout.CENTER);

		// New orders are created on this date; without one the action is left out entirely.
		if (date != null) {
			NyOrdreAction nyAction = new NyOrdreAction();
			nyAction.setDate(date);
			nyAction.setOwner(this);
			toolbar.add(nyAction);
		}

		EditOrdreAction editAction = new EditOrdreAction();
		editAction.setParent(this);
		editAction.setTable(table);
		toolbar.add(editAction);

		CopyOrdreLinkAction copyOrdreLinkAction = new CopyOrdreLinkAction();
		copyOrdreLinkAction.setOrdreTable(table);
		toolbar.add(copyOrdreLinkAction);

		FilterOrdreAction filterAction = new FilterOrdreAction();
		filterAction.setTable(table);
		toolbar.add(filterAction);

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		btnOK = new JButton("Velg");
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);

		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);

		content.add(pnlButtons, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e) {
		// Events from the Velg button and from the table's own listener both arrive here. Any
		// source other than Avbryt takes the current table selection before the dialog closes.
		if (e.getSource() != btnCancel) {
			ordre = table.getSelectedOrdre();
		}
		dispose();
	}

	public Ordre getOrdre() {
		setSize(640, 480);
		GuiUtil.center(this);
		setVisible(true);

		return ordre;
	}

}
