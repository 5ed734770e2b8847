/*
 * Person browser that adds two things to the shared reference-data browser: an SMS action and a
 * function filter. Each time the table selection settles, the SMS action gets a query for the
 * selected persons' mobile numbers, or null when nothing is selected. Picking a function in the
 * combo box loads the persons who hold it on a background thread. The browser then registers
 * itself as a table filter, and matches() keeps only those persons. Picking the first entry, "Vis
 * alle", empties the list and removes the filter.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.Query;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.TableSearchFilter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PersonBrowser extends ReferenceDataBrowser<Person> implements TableSearchFilter, ActionListener {

	/**
	 * Index 0 is the "Vis alle" string and every later entry is a Function; actionPerformed and
	 * matches rely on this layout.
	 */
	private JComboBox cmbFilterFunctions = new JComboBox();
	/**
	 * Ids of the persons holding the chosen function. The list is refilled on the event thread
	 * after each load, and matches() reads it.
	 */
	private ArrayList<Person> matchingPersons = new ArrayList<Person>();
	private SendSMSAction smsAction = new SendSMSAction();

	public PersonBrowser() throws DatabaseException {
		super(null, null, null);
		cmbFilterFunctions.setModel(new FunctionModel());
		cmbFilterFunctions.setRenderer(new Renderer());
		cmbFilterFunctions.addActionListener(this);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Waiting for the final selection event means the query is rebuilt once per
				// settled selection, not once for each intermediate step of a drag.
				if(!e.getValueIsAdjusting()) {
					if(table.getSelectedRow() >= 0) {
						smsAction.setQuery(buildQuery());
					} else {
						smsAction.setQuery(null);
					}
				}
			}
		});

		toolbar.add(smsAction);
		toolbar.addSeparator();
		toolbar.add(cmbFilterFunctions);
	}

	/**
	 * A row passes when no entry is selected or "Vis alle" (index 0) is selected. Otherwise it
	 * passes only if its person is in matchingPersons.
	 */
	public boolean matches(int row, SearchAndSortTableModel searchAndSortModel) {
		if(cmbFilterFunctions.getSelectedItem() != null && !(cmbFilterFunctions.getSelectedIndex() == 0)) {
			return matchingPersons.contains(model.get(row));
		}
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		if(cmbFilterFunctions.getSelectedIndex() == 0) {
			// Clearing before removing the filter stops the old function's list from affecting any
			// later filter pass.
			matchingPersons.clear();
			((SearchAndSortTableModel)table.getModel()).removeFilter(PersonBrowser.this);
		} else {
			new Thread(new Runnable() {
				public void run() {
					// Index 0 was handled above, so the selected item here is one of the Function
					// objects loaded by FunctionModel.
					Function function = (Function)cmbFilterFunctions.getSelectedItem();
					try {
						final List<Person> newList = DataObject.load(Person.class, "select person.* from person, person_funksjon where person_funksjon.funksjon_id = ? and person_funksjon.person_id = person.id",
								function.getId());
						// The list is swapped and the filter added on the event thread, so the
						// table model and matchingPersons are only changed there.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								matchingPersons.clear();
								matchingPersons.addAll(newList);
								((SearchAndSortTableModel)table.getModel()).addFilter(PersonBrowser.this);
							}
						});
					} catch (DatabaseException ex) {
						GuiUtil.showError(ex);
					}
				}
			}).start();
		}
	}

	/**
	 * FunctionModel starts with no selected item, so until the user picks one the combo shows
	 * "Velg funksjon" in place of an empty cell.
	 */
	private class Renderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if(value == null) {
				setText("Velg funksjon");
			}
			return this;
		}		
	}

	/**
	 * Fixed combo model: its contents are loaded once in the constructor and the selection is just
	 * stored. Registered listeners are only kept in the list.
	 */
	private class FunctionModel implements ComboBoxModel {

		private ArrayList data = new ArrayList();
		private ArrayList<ListDataListener> listeners = new ArrayList<ListDataListener>();
		private Object selectedItem;

		public FunctionModel() {
			try {
				// Adding "Vis alle" first keeps it at index 0 even if the load fails, in which
				// case it is the only entry.
				data.add("Vis alle");
				// Only the current partner's functions are loaded, and only those whose inaktiv
				// flag is null or false.
				data.addAll(DataObject.load(Function.class, "select * from funksjon where partner_id = ? and (inaktiv is null or inaktiv is false)",
						Connection.getInstance().getPartner().getPartnerID()));
			} catch (DatabaseException e) {
				GuiUtil.showError(e);
			}
		}

		public void setSelectedItem(Object anItem) {
			selectedItem = anItem;
		}

		public Object getSelectedItem() {
			return selectedItem;
		}

		public int getSize() {
			return data.size();
		}

		public Object getElementAt(int index) {
			return data.get(index);
		}

		public void addListDataListener(ListDataListener l) {
			listeners.add(l);
		}

		public void removeListDataListener(ListDataListener l) {
			listeners.remove(l);
		}
	}

	/**
	 * Builds one placeholder per selected row and one matching id. For example, three selected
	 * rows give "(?,?,?)" and three person ids. Each view row is mapped through getOrigRow to its
	 * model row before the id is read.
	 */
	private Query buildQuery() {
		int[] rows = table.getSelectedRows();
		StringBuffer placeholders = new StringBuffer("(");
		for(int i = 0; i < rows.length; i++) {
			placeholders.append("?");
			if(i < rows.length - 1) {
				placeholders.append(",");
			}
		}
		placeholders.append(")");
		Long[] ids = new Long[rows.length];
		for(int i = 0; i < rows.length; i++) {
			int row = rows[i];
			ids[i] = model.get(table.getOrigRow(row)).getId();
		}
		return new Query("select mobil, id from person where id in " + placeholders.toString(), ids);
	}
}
