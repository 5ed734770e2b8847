/*
 * Opens a window for the logged-in partner's access levels. A two-column table model is loaded by
 * SQL filtered on that partner, and an editor copies the selected level into two text fields and
 * back on save. Both are handed to a ReferenceDataBrowser inside an internal frame.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.model.AccessLevel;
import com.dx.gui.ColumnModelCreator;
import com.dx.gui.TxtChange;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Grunndata > Tilgangsnivåer: the access levels (tilgang) persons and their cards can have. */
public class AccessLevelBrowserAction extends GenericAction {
	public AccessLevelBrowserAction() {
		super("Tilgangsnivåer", "Håndtere tilgangsnivåer");
	}

	public void actionPerformed(ActionEvent e) {
		// Built on a new thread because the model's constructor queries the database; if that load
		// fails, the error is shown and no window opens.
		new Thread(() -> {
			try {
				new DXInternalFrame("Tilgangsnivåer", new ReferenceDataBrowser<AccessLevel>(AccessLevel.class, new Editor(), new Model())).display(500, 400);
			} catch (DatabaseException ex) {
				MainFrame.showError(ex);
			}
		}).start();
	}

	private static class Model extends StandardDataobjectTableModel<AccessLevel> implements ColumnModelCreator {
		Model() throws DatabaseException {
			// Rows are the current partner's levels, sorted by name.
			super(AccessLevel.class, "select * from tilgang where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID());
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int column) {
			// Any column other than 0 gives the description; getColumnCount limits the columns to
			// 0 and 1.
			return column == 0 ? get(row).getName() : get(row).getDescription();
		}

		public String getHeaderValue(int column) {
			return column == 0 ? "Navn" : "Beskrivelse";
		}

		public int getPrefferedWith(int column) {
			// Preferred pixel widths: 120 for the name column and 250 for the description column.
			return column == 0 ? 120 : 250;
		}
	}

	private static class Editor extends ReferenceDataEditor<AccessLevel> {
		private final JTextField txtName = new JTextField();
		private final JTextField txtDescription = new JTextField();

		Editor() {
			setLayout(new BorderLayout());
			JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
			fields.add(new JLabel("Navn"));
			fields.add(txtName);
			fields.add(new JLabel("Beskrivelse"));
			fields.add(txtDescription);
			add(fields, BorderLayout.NORTH);
			addChange(new TxtChange(txtName, this));
			addChange(new TxtChange(txtDescription, this));
		}

		protected void doSelect(AccessLevel level) {
			txtName.setText(level.getName());
			txtDescription.setText(level.getDescription());
		}

		protected void resetForm() {
			txtName.setText("");
			txtDescription.setText("");
		}

		public void doSave() throws DatabaseException {
			// Only copies the field texts into object; no database call is made here.
			object.setName(txtName.getText());
			object.setDescription(txtDescription.getText());
		}

		public String getDescription() {
			// With nothing selected, the description is the bare label.
			return "Tilgangsnivå" + (object != null ? " - " + object.getName() : "");
		}
	}
}
