/*
 * Browser of the partner's users that shows their names and permission flags, edits them with
 * UserEditor, and adds a toolbar action to change the selected user's password. The action also
 * listens to the table's selection, so it is enabled only while a row is selected. Deletion is
 * refused for the logged-in user.
 */
package com.dx.efestival.security;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.EditPasswordPanel;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.User;
import com.dx.efestival.gui.ReferenceDataBrowser;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class UserSecurityBrowser extends ReferenceDataBrowser<User> {
	
	private PasswordAction passwordAction;

	public UserSecurityBrowser() throws DatabaseException {
		super(User.class, new UserEditor(), new UserSecurityTableModel());
		table.configureColumn(0, "Brukernavn", 120);
		table.configureColumn(1, "Fornavn", 120);
		table.configureColumn(2, "Etternavn", 120);
		// Columns 3 to 9 hold booleans that Renderer draws as a centred V, hence the narrow
		// widths.
		table.configureColumn(3, "AD", 30);
		table.configureColumn(4, "EB", 30);
		table.configureColumn(5, "BO", 30);
		table.configureColumn(6, "AA", 30);
		table.configureColumn(7, "AV", 30);
		table.configureColumn(8, "TR", 30);
		table.configureColumn(9, "TL", 30);
		table.setRenderer(new Renderer());

		passwordAction = new PasswordAction();
		toolbar.add(passwordAction);
		table.getSelectionModel().addListSelectionListener(passwordAction);
	}
	
	@Override
	public boolean canDelete(int row) {
		// Checks the table's selected object rather than the row argument, which only has to be
		// non-negative; false when the selected user's id equals the user id in the current access
		// token, so the logged-in user cannot delete themselves.
		if (row >= 0 && table.getSelectedObject().getBrukerID() != Connection.getInstance().getAccessToken().getUserID()) {
			return true;
		}
		return false;
	}

	private class Renderer extends DefaultTableCellRenderer {
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (column > 2) {
				setHorizontalAlignment(CENTER);
				setText(((Boolean)value) ? "V" : "");
			}
			else {
				// Reset explicitly because one renderer instance is reused for every cell, and a
				// centred flag cell would otherwise leave later text cells centred.
				setHorizontalAlignment(LEFT);
			}
			return this;
		}
		
	}
	
	private class PasswordAction extends GenericAction implements ListSelectionListener {
		
		private PasswordAction() {
			super("Endre passord", "Endre passord", ImageLoader.loadImageIcon("dx", "password.png"));
			// Starts disabled since nothing is selected yet; valueChanged enables it once a row is
			// selected.
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			User user = table.getSelectedObject();
			new EditPasswordPanel(user).display();
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {					
				setEnabled(table.getSelectedRow() >= 0);
			}
		}
		
	}
	
}
