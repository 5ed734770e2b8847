/*
 * A lock checkbox for the show selection. It can only be clicked while the show table has at least
 * one selected row. Checking it records the lock in ApplicationState, disables the partner combo
 * and the show table so the selection cannot change, and moves focus to the category table.
 * Unchecking it enables both again.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.util.ApplicationState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ShowLocker extends JCheckBox implements ActionListener, ListSelectionListener {
   private PartnerCombo partnerCombo;
   private ShowTable table;
   private CategoryTable categoryTable;

	public ShowLocker(PartnerCombo partnerCombo, ShowTable table, CategoryTable categoryTable) {
		super("L\u00e5s", false);
		setToolTipText("L\u00e5s til valgte forestilling");
		
		this.partnerCombo = partnerCombo;
		this.table = table;
		this.categoryTable = categoryTable;
		// Listening to the table's selection lets valueChanged switch this box on and off as rows
		// are selected or cleared.
		table.getSelectionModel().addListSelectionListener(this);
		
		addActionListener(this);
		// Starts disabled because the table has no selection yet.
		setEnabled(false);
	}
	
	public void actionPerformed(ActionEvent e) {
		boolean enabled = isSelected();
		ApplicationState.setLocked(enabled);
		
		partnerCombo.setEnabled(!enabled);
		table.setEnabled(!enabled);		
		
		if(enabled) {
			categoryTable.requestFocus();
		}
	}
	
	public void valueChanged(ListSelectionEvent e) {
		setEnabled(table.getSelectedRows().length > 0);
	}
}
