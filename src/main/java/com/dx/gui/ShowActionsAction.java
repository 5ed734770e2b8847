/*
 * Opens a non-modal dialog with a read-only table of GenericAction.getLoadedActions, showing the
 * name, key and short description of each action. The list is fetched once per invocation, and the
 * table reads it by row index.
 */
package com.dx.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

/**
 * Lists the program's loaded actions with their shortcut keys.
 */
public class ShowActionsAction extends GenericAction {

	private static final String[] COLUMNS = { "Handling", "Tast", "Beskrivelse" };

	public ShowActionsAction() {
		super("Hurtigtaster", "Vis handlinger og hurtigtaster");
	}

	public void actionPerformed(ActionEvent e) {
		final List<GenericAction> actions = GenericAction.getLoadedActions();
		JTable table = new JTable(new AbstractTableModel() {
			public int getRowCount() {
				return actions.size();
			}

			public int getColumnCount() {
				return COLUMNS.length;
			}

			public String getColumnName(int column) {
				return COLUMNS[column];
			}

			public Object getValueAt(int row, int column) {
				GenericAction action = actions.get(row);
				switch (column) {
				case 0:
					return action.getName();
				case 1:
					KeyStroke key = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
					Object mnemonic = action.getValue(Action.MNEMONIC_KEY);
					// An accelerator wins over a mnemonic. KeyStroke text such as "ctrl pressed S"
					// loses "pressed " and shows "ctrl S". A mnemonic code becomes "alt " plus its
					// character, and an action with neither gets an empty cell.
					if (key != null) return key.toString().replace("pressed ", "");
					return mnemonic != null ? "alt " + (char) ((Integer) mnemonic).intValue() : "";
				default:
					return action.getValue(Action.SHORT_DESCRIPTION);
				}
			}
		});
		// Owned by the main frame and not modal; enableEscape lets the Escape key close it.
		JDialog dialog = new JDialog(GuiUtil.getMainFrame(), getName(), false);
		dialog.getContentPane().add(new JScrollPane(table));
		dialog.setSize(600, 400);
		GuiUtil.enableEscape(dialog);
		GuiUtil.centerOn(dialog, GuiUtil.getMainFrame());
		dialog.setVisible(true);
	}
}
