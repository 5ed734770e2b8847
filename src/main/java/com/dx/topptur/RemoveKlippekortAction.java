/*
 * Provides an action that lets an authorized user remove one of a person's activity memberships.
 * setPerson must be called first: it stores the person and enables the action only when access is
 * granted and a person is set. Firing the action opens a modal dialog whose table model loads that
 * person's activities on a background thread. Pressing OK with a row selected deletes the matching
 * aktivitet_person link on another thread, then asks DatabaseWatcher to reload TopTourHistoryEntry
 * data. The dialog closes on any button press.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RemoveKlippekortAction extends GenericAction implements SecureObject {
	private Person person;

	public RemoveKlippekortAction() {
		super("Fjern klippekort", "Fjern klippekort", ImageLoader.loadImageIcon("icons", "script_delete.png"));
			// Stays disabled until setPerson supplies a person.
			setEnabled(false);
	}

    public void setPerson(Person person) {
    	this.person = person;
    	// Checked again on every call, so passing null disables the action once more.
    	setEnabled(Connection.isAuthorized(this) && person != null);
    }

    public void actionPerformed(ActionEvent e) {
		new RemoveKlippekortDialog().display();
    }

	public int getAuthorizationLevel() {
		return 1;
	}

	public String getDescription() {
		return null;
	}

	// Table model listing the person's activities with year and tour name
	private class Model extends DXAbstractTableModel<DefaultDataObject> {
		/**
		 * A single calendar, reused by every getValueAt call, to turn each activity date into a
		 * year.
		 */
		private GregorianCalendar cal;

		@Override
		public int getColumnCount() {
			return 2;
		}

		private Model() {
			cal = new GregorianCalendar();
			// The query runs off the event thread and reads the person field when it runs, so it
			// uses whichever person is set at that moment.
			new Thread(new Runnable() {
				public void run() {
					try {
						final List<DefaultDataObject> data = DataObject.load(DefaultDataObject.class, "select aktivitet.id, ixshow.dato, aktivitet.navn from ixshow, aktivitet, aktivitet_person where aktivitet.frs_id = ixshow.frs_id and aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ? order by ixshow.dato desc", person.getId());
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Rows are added on the Swing event thread so the table model
								// changes only there.
								Model.this.addAll(data);
							}
						});
					} catch(DatabaseException e) {
						// The error is shown from the background thread, not the event thread.
						GuiUtil.showError(e);
					}
				}
			}).start();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			DefaultDataObject object = data.get(rowIndex);

			if (columnIndex == 0) {
				// A dato falling in year N makes column 0 show the text N.
				cal.setTime((Date) object.getValue("dato"));
				return String.valueOf(cal.get(GregorianCalendar.YEAR));
			} else {
				return object.getValue("navn");
			}
		}
	}

	private class RemoveKlippekortDialog extends JDialog implements ActionListener {
		private JButton btnOK, btnCancel;
		private DXTable table;
		private Model model;

		private RemoveKlippekortDialog() throws HeadlessException {
			super(GuiUtil.getMainFrame(), "Fjern klippekort", true);

			Container content = getContentPane();
			content.setLayout(new BorderLayout());

			JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			btnOK = new JButton("OK");
			pnlButtons.add(btnOK);
			btnCancel = new JButton("Avbryt");
			pnlButtons.add(btnCancel);

			model = new Model();
			table = new DXTable(model);
			table.configureColumn(0, "År", 100);
			table.configureColumn(1, "Tur", 100);

			content.add(new StripedScrollPane(table), BorderLayout.CENTER);
			content.add(pnlButtons, BorderLayout.SOUTH);

			btnOK.addActionListener(this);
			btnCancel.addActionListener(this);
		}

		public void display() {
			setSize(400, 300);
			GuiUtil.center(this);
			setVisible(true);
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == btnOK && table.getSelectedRow() >= 0) {
				// Copied into finals so the worker thread deletes the person and row chosen at
				// click time.
				final Person person = RemoveKlippekortAction.this.person;
				final DefaultDataObject object = model.get(table.getSelectedRow());

				new Thread(new Runnable() {
					public void run() {
						try {
							Database.execute("delete from aktivitet_person where person_id = ? and aktivitet_id = ?", person.getId(), object.getValue("id"));
							// The reload is reached only when the delete did not throw.
							DatabaseWatcher.getInstance().reload(TopTourHistoryEntry.class);
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
			// Runs for Cancel and for OK whether or not a row is selected, so OK with no selection
			// just closes the dialog.
			dispose();
		}
	}
}
