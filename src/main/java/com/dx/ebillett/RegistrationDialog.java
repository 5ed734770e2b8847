/*
 * A modal dialog that collects a name, a phone number and an email for each basket entry before
 * the user confirms. For one partner it also collects a second phone number and a school. Model
 * wraps the entries and checks them after every change, and OK is enabled only while every visible
 * row passes. Editor supplies a text field, or a combo box for the school column, and Renderer
 * blanks repeated show titles. A checkbox folds the table down to its first row and mirrors that
 * row's values into the hidden rows. display() blocks until the dialog closes and reports whether
 * OK was used.
 */
package com.dx.ebillett;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.ShoppingBasket.Entry;
import com.dx.efestival.model.Supplier;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class RegistrationDialog extends JDialog implements ActionListener {
	
	/**
	 * Starts editing as soon as a cell is selected and focuses the editor, so moving around with
	 * the keyboard or mouse always lands in a text field that is ready for typing.
	 */
	private DXTable table = new DXTable() {
		@Override
		public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
			super.changeSelection(rowIndex, columnIndex, toggle, extend);
			if (editCellAt(rowIndex, columnIndex)) {
				getEditorComponent().requestFocusInWindow();
			}
		}
	};

	/**
	 * Static, so it is built once when the class is initialised, and every dialog shares the same
	 * school list.
	 */
	private static SchoolContainer schoolContainer = new SchoolContainer();
	
	/**
	 * Starts as true so that closing the window counts as a cancel; only the OK button sets it to
	 * false.
	 */
	private boolean cancelled = true;
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");
	private Model model;
	private Editor editor;
	private JCheckBox chkUseSameNavnForAll = new JCheckBox("Bruk samme opplysninger for alle", false);

	public RegistrationDialog(List<Entry> data) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Registrering", true);
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		JPanel pnlCheckbox = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
		content.add(pnlCheckbox, BorderLayout.NORTH);
		
		chkUseSameNavnForAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.setUseSameNameForAll(chkUseSameNavnForAll.isSelected());
			}
		});
		pnlCheckbox.add(chkUseSameNavnForAll);
		
		model = new Model(data);
		table.setModel(model);
		table.setRenderer(new Renderer());
		content.add(new StripedScrollPane(table), BorderLayout.CENTER);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);

		// Only verifyData turns OK on; it runs after each edit, after a checkbox toggle and after
		// the background customer load.
		btnOK.setEnabled(false);
		
		editor = new Editor();
		table.setEditor(editor);
		
		// These column indexes must match getColumnCount, getValueAt and setEntryValue: 7 columns
		// with two phone fields and a school column, otherwise 5.
		if (registerSchoolAndTlf2()) {
			table.configureColumn(0, "Arrangement", 180);
			table.configureColumn(1, "Kategori", 80);
			table.configureColumn(2, "Navn", 150);
			table.configureColumn(3, "Telefon", 70);
			table.configureColumn(4, "Telefon 2 (ICE)", 70);
			table.configureColumn(5, "Epost", 80);
			table.configureColumn(6, "Skole", 120);
		} else {				
			table.configureColumn(0, "Arrangement", 180);
			table.configureColumn(1, "Kategori", 80);
			table.configureColumn(2, "Navn", 150);
			table.configureColumn(3, "Telefon", 70);
			table.configureColumn(4, "Epost", 80);
		}

		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		
		content.add(pnlButtons, BorderLayout.SOUTH);
		
		// Deferred until the dialog has been laid out, then it starts editing the name cell of row
		// 0, so the entry list needs at least one entry.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(0, 0);
				table.setColumnSelectionInterval(2, 2);
				table.editCellAt(0, 2);
				table.requestFocusInWindow();
			}
		});
	}
	
	public void actionPerformed(ActionEvent e) {
		// Commits any text still in the editor to the model before the dialog closes, for both
		// buttons.
		editor.stopCellEditing();
		cancelled = e.getSource() == btnCancel;
		dispose();
	}

	// Only one partner registers a school and a second (ICE) phone number
	private static boolean registerSchoolAndTlf2() {
		// When there is no connection the dialog falls back to the plain five-column layout.
		if (!Connection.getInstance().isConnected()) {
			return false;
		}
		long partnerID = Connection.getInstance().getPartner().getPartnerID();
		return partnerID == 1084;
	}
	
	public boolean display() {
		// The wider size makes room for the two extra columns. setVisible blocks here because the
		// dialog is modal.
		setSize(registerSchoolAndTlf2() ? 790 : 600, 400);
		GuiUtil.center(this);
		setVisible(true);
		return !cancelled;
	}
	
	/**
	 * data holds the visible rows. While the checkbox is on, copy holds rows 1..n, which follow
	 * row 0.
	 */
	private class Model extends AbstractTableModel {
		
		private ArrayList<Entry> data = new ArrayList<Entry>();
		private ArrayList<Entry> copy = new ArrayList<Entry>();
		
		public Model(final List<Entry> data) {
			Reservation reservation = null;
			for (int i = 0; i < data.size(); i++) {
				Entry e = data.get(i);
				// Only the first entry that has a reservation is used to look up the customer.
				if (reservation == null && e.getReservation() != null) {
					reservation = e.getReservation();
				}
				this.data.add(e);
			}
			if (reservation != null) {
				final Reservation fReservation = reservation;
				// The customer is loaded off the event thread. Its name, phone and email fill
				// entry 0 of the shopping basket, and the repaint and check then run back on the
				// event thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							List<Kunde> list = DataObject.load(Kunde.class, "select * from kunde where id = ?", new Object[] { fReservation.getKundeID() });
							if (list != null && list.size() > 0) {
								Kunde kunde = list.get(0);
								Entry e = ShoppingBasket.getInstance().getEntry(0);
								e.setName(kunde.getName());
								e.setPhone(kunde.getTlf());
								e.setEmail(kunde.getEmail());
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										fireTableRowsUpdated(0, 0);
										verifyData();
									}});
							}
						} catch (DatabaseException e1) {
							GuiUtil.showError(e1);
						}
					}
				}).start();
			}
		}

		/**
		 * For three entries, turning the option on leaves data=[e0] and copy=[e1,e2], with e1 and
		 * e2 given e0's name, phone and email. Turning it off blanks e1 and e2 and appends them
		 * again, giving [e0,e1,e2]. The supplier is not copied.
		 */
		public void setUseSameNameForAll(boolean useSameNameForAll) {
			if (useSameNameForAll) {
				copy.clear();
				copy.addAll(data.subList(1, data.size()));
				Entry e0 = data.get(0);
				data.clear();
				data.add(e0);
				for (int i = 0; i < copy.size(); i++) {
					Entry e = copy.get(i);
					e.setEmail(data.get(0).getEmail());
					e.setName(data.get(0).getName());
					e.setPhone(data.get(0).getPhone());
				}
			} else {
				for (int i = 0; i < copy.size(); i++) {
					Entry e = copy.get(i);
					e.setEmail("");
					e.setName("");
					e.setPhone("");
				}
				data.addAll(copy);
			}
			fireTableDataChanged();
			verifyData();
		}

		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			// Evaluated on every call, so the column count follows the current connection and
			// partner.
			return registerSchoolAndTlf2() ? 7 : 5;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			
			// Only row 0 is visible in this mode, so each edit goes to row 0 and to every hidden
			// row.
			if (chkUseSameNavnForAll.isSelected()) {
				setEntryValue(columnIndex, data.get(0), aValue);
				fireTableRowsUpdated(0, 0);
				for (int i = 0; i < copy.size(); i++) {
					Entry e = copy.get(i);
					setEntryValue(columnIndex, e, aValue);
				}
			} else {
				Entry e = data.get(rowIndex);
				setEntryValue(columnIndex, e, aValue);
				fireTableRowsUpdated(rowIndex, rowIndex);
			}
			verifyData();
		}

		private void setEntryValue(int columnIndex, Entry e, Object aValue) {
			if (registerSchoolAndTlf2()) {
				// Both phone numbers are stored together as "tlf1/tlf2"
				switch (columnIndex) {
					case 2: e.setName((String)aValue); break;
					case 3: {
						String tlf1 = (String)aValue;
						String tlf2 = getTlf2(e.getPhone());
						tlf1 = tlf1 == null ? "" : tlf1;
						tlf2 = tlf2 == null ? "" : tlf2;
						if (tlf1.length() + tlf2.length() == 0) {
							e.setPhone("");
						} else {
							e.setPhone(String.format("%s/%s", tlf1, tlf2));
						}
					} break;
					case 4: {
						// The same rule applies from the other side: "111/222" with "" typed here
						// becomes "111/".
						String tlf1 = getTlf1(e.getPhone());
						String tlf2 = (String)aValue;
						tlf1 = tlf1 == null ? "" : tlf1;
						tlf2 = tlf2 == null ? "" : tlf2;
						if (tlf1.length() + tlf2.length() == 0) {
							e.setPhone("");
						} else {
							e.setPhone(String.format("%s/%s", tlf1, tlf2));
						}
					} break;
					case 5: e.setEmail((String)aValue); break;
					default:
						// Column 6, the school, holds a Supplier object that comes from the combo
						// box.
						e.setSupplier((Supplier)aValue); break;
				}				
			} else {
				switch (columnIndex) {
					case 2: e.setName((String)aValue); break;
					case 3: e.setPhone((String)aValue); break;
					default:
						// Column 4 is the email in the five-column layout.
						e.setEmail((String)aValue); break;
				}
			}
		}
		
		/**
		 * The first failing row aborts the loop, and its message is discarded; only the button
		 * state changes. Rows in copy are not checked, because they mirror row 0.
		 */
		private void verifyData() {
			try {
				for (int i = 0; i < data.size(); i++) {
					verify(i);
				}
				btnOK.setEnabled(true);				
			} catch (Exception e) {
				btnOK.setEnabled(false);
			}
		}
		
		private void verify(int row) throws Exception {
			Entry e = data.get(row);
			if (e.getName() == null || e.getName().length() == 0) {
				throw new Exception("Mangler navn");
			}
			// A space is required at index 1 or later, so "Ola Nordmann" passes, while "Ola" and "
			// Ola" fail.
			if (e.getName().indexOf(" ") < 1) {
				throw(new Exception("Navn m\u00e5 inneholde b\u00e5de fornavn og etternavn"));
			}
			if (e.getPhone() == null || e.getPhone().length() == 0) {
				throw new Exception("Mangler telefonnummer");
			}
			// Only digits with an optional leading plus are accepted, so "+4712345678" passes and
			// "12 34" fails. The check is skipped in the two-phone layout, where the value
			// contains a slash.
			if (!registerSchoolAndTlf2() && !e.getPhone().matches("^\\+?\\d*$")) {
				throw(new Exception("Sjekk telefonnummer"));
			}
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {
			Entry e = data.get(rowIndex);
			if (registerSchoolAndTlf2()) {				
				switch (columnIndex) {
					case 0: return e.show.getTittel();
					case 1: return e.category.getTekst();
					case 2: return e.getName();
					case 3: return getTlf1(e.getPhone());
					case 4: return getTlf2(e.getPhone());
					case 5: return e.getEmail();
					default:
						return e.getSupplier();
				}
			}
			switch (columnIndex) {
				case 0: return e.show.getTittel();
				case 1: return e.category.getTekst();
				case 2: return e.getName();
				case 3: return e.getPhone();
				default:
					return e.getEmail();
			}
		}
		
		public String getTlf1(String tlf) {
			if (!registerSchoolAndTlf2()) {
				return tlf;
			}
			if (tlf == null) return null;
			int pos = tlf.indexOf("/");
			// A missing slash gives the whole number, so "12345678" shows as the first phone. A
			// slash at index 0 gives null.
			if (pos < 0) {
				return tlf;
			}
			if (pos < 1) {
				return null;
			}
			return tlf.substring(0, pos);
		}

		/**
		 * Returns the text after the first slash, so "111/222" gives "222", "111/" gives "" and a
		 * value with no slash gives null.
		 */
		public String getTlf2(String tlf) {
			if (tlf == null) return null;
			int pos = tlf.indexOf("/");
			if (pos < 0) {
				return null;
			}
			return tlf.substring(pos + 1);
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Show title and category are read-only.
			return columnIndex > 1;
		}
		
	}
	
	private class Renderer extends DefaultTableCellRenderer {
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (column == 0 && isSupressed(row)) {
				setText("");
			}
			return this;
		}

		// The title is only shown on the first of consecutive rows for the same show
		private boolean isSupressed(int row) {
			return row > 0 && model.data.get(row).show.getTittel().equals(model.data.get(row - 1).show.getTittel());
		}
	}

	/**
	 * Reads the shared school list directly. The listener methods do nothing, so the combo box is
	 * never told when the list changes, and the selection is kept only here.
	 */
	private class SchoolModel implements ComboBoxModel {
		
		private Object selectedItem;
		
		public void setSelectedItem(Object anItem) {
			selectedItem = anItem;
		}
		
		public Object getSelectedItem() {
			return selectedItem;
		}
		
		public void addListDataListener(ListDataListener l) {}
		public void removeListDataListener(ListDataListener l) {}
		
		public int getSize() {
			return schoolContainer.schools.size();
		}
		
		public Object getElementAt(int index) {
			return schoolContainer.schools.get(index);
		}
		
	}
	
	private static class SchoolContainer implements ConnectionListener {
		
		private ArrayList<Supplier> schools = new ArrayList<Supplier>();

		/**
		 * Loads the schools right away only when a connection already exists at class
		 * initialisation.
		 */
		private SchoolContainer() {
			long partnerID = Connection.getInstance().getPartner().getPartnerID();
			if (Connection.getInstance().isConnected()) {
				try {
					connect();
				} catch (Exception e) {
					GuiUtil.showError(e);
				}
			}
		}
		
		public void connect() throws Exception {
			// Rows are appended, and only for the partner that uses the school column, ordered by
			// name.
			if (registerSchoolAndTlf2()) {
				schools.addAll(DataObject.load(Supplier.class, "select * from leverandor where partner_id = ? order by navn", new Object[] { Connection.getInstance().getPartner().getPartnerID() }));
			}
		}

		public void disconnect() {
			// Cleared on the event thread, which is where the combo box reads the list.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					schools.clear();
				}
			});
		}

		public String getDescription() {
			return "Skoler";
		}
	}
	
	/**
	 * One editor instance serves every editable column. editingColumn remembers which column is
	 * being edited so that getCellEditorValue reads the matching component.
	 */
	private class Editor implements TableCellEditor, ActionListener {
		
		private JTextField textField = new JTextField();
		private JComboBox comboBox = new JComboBox(new SchoolModel());
		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
		private int editingColumn;
		
		private Editor() {
			// Picking a school ends editing at once, so the choice reaches the model without a
			// further key press.
			comboBox.addActionListener(this);
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			editingColumn = column;
			if (column < 6) {
				textField.setText((String)value);
				// Deferred so that the selection is applied once the field is shown, which makes
				// typing replace the old value.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						textField.selectAll();
					}
				});
				return textField;
			}
			comboBox.setSelectedItem(value);
			return comboBox;
		}
		
		public Object getCellEditorValue() {
			return editingColumn == 6 ? comboBox.getSelectedItem() : textField.getText();
		}
		
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}
		
		public boolean shouldSelectCell(EventObject anEvent) {
			if (anEvent instanceof MouseEvent) {
				// A click on the school column tells the table not to select that cell; any other
				// event allows selection.
				int column = GuiUtil.getColumnForX(table, ((MouseEvent)anEvent).getPoint().x);
				return column != 6;
			}
			return true;
		}
		
		public boolean stopCellEditing() {
			// Performs no validation and always reports success. The table, as a listener, then
			// reads getCellEditorValue and writes it through setValueAt.
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).editingStopped(event);
			}
			return true;
		}
		
		public void cancelCellEditing() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				CellEditorListener l = listeners.get(i);
				l.editingCanceled(event);
			}
		}
		
		public void addCellEditorListener(CellEditorListener l) {
			listeners.add(l);
		}
		
		public void removeCellEditorListener(CellEditorListener l) {
			listeners.remove(l);
		}

		public void actionPerformed(ActionEvent e) {
			stopCellEditing();
		}
	}
}
