/*
 * Edits the show types of the connected partner in a two-column table of name and short name, with
 * add and remove actions. Edits are not written at once: the inner Model keeps a pending
 * ShowTypeChange per edited or new object and overlays it on the stored values. Each pending
 * change reports to the Model, and the Model reports to the ChangeListener given to the page, so
 * the caller can track unsaved work through isChanged. The data is fetched the first time select
 * finds the table empty, and save writes every pending change, creating new objects and updating
 * existing ones.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.ShowType;
import com.dx.ebillett.util.ActivityLog;
import com.dx.gui.AbstractChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

public class ShowTypePage extends BasicInfoPage {

	private DXTable table = new DXTable();
	private Model model;
	private ArrayList<Action> actions = new ArrayList<Action>();

	public ShowTypePage(ChangeListener listener) {
		super(listener);
		setLayout(new BorderLayout());
		model = new Model();
		table.setModel(model);
		table.configureColumn(0, "Navn", 120);
		table.configureColumn(1, "Kortnavn", 80);
		table.setEditor(new Editor());
		add(new StripedScrollPane(table));
		actions.add(new AddAction());
		actions.add(new RemoveAction());
		model.addChangeListener(listener);
	}
	
	public boolean isChanged() {
		return model.isChanged();
	}

	public List<Action> getActions() {
		return actions;
	}

	public ShowTypePage() {
	}

	public String getName() {
		return "Arrangementstyper";
	}

	public String getDescription() {
		return "Arrangementstyper";
	}

	public void save() throws Exception {
		model.save();
	}

	public void select() {
		// Loads only while the table is empty, so reselecting the page keeps rows and pending
		// edits.
		if (model.getRowCount() == 0) {
			model.load();
		}
	}

	private class Model extends DXAbstractTableModel<ShowType> implements ChangeListener, Change {
		
		/**
		 * Pending edits keyed by the edited object; a row with no entry shows its stored values.
		 */
		private HashMap<ShowType, ShowTypeChange> changes = new HashMap<ShowType, ShowTypeChange>();
		private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
		
		public Model() {
		}
		
		public int getColumnCount() {
			return 2;
		}

		public void cleanup() {
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			ShowType showType = data.get(rowIndex);
			ShowTypeChange change = changes.get(showType);
			// A pending change overrides the stored values, so a new row whose name has not been
			// typed shows a blank cell.
			if (change != null) {
				switch (columnIndex) {
				case 0:
					return change.name;
				case 1:
					return change.shortName;
				default:
					return null;
				}
			}
			switch (columnIndex) {
			case 0:
				return showType.getName();
			default:
				return showType.getShortName();
			}
		}
		
		public void remove(int row) {
			ShowType showType = get(row);
			super.remove(row);
			// Dropping the pending change keeps save from writing an object that is no longer in
			// the table.
			changes.remove(showType);
		}
		
		public int add(ShowType value) {
			ShowTypeChange change = new ShowTypeChange();
			change.addChangeListener(this);
			// Marked new so isChanged reports it and save calls create instead of save for it.
			change.isNew = true;
			changes.put(value, change);
			super.add(value);
			// Selects the added row, which is last, so the user can start editing it.
			table.getSelectionModel().setSelectionInterval(data.size() - 1, data.size() - 1);
			fireChange();
			return data.size() - 1;
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			ShowType showType = data.get(rowIndex);
			ShowTypeChange change = changes.get(showType);
			if (change == null) {
				change = new ShowTypeChange();
				changes.put(showType, change);
			}
			switch (columnIndex) {
			case 0:
				change.setName((String) aValue);
				// Setting one field also fills the other from the pending change or the stored
				// object, so update writes both and the comparison below sees the full pair.
				change.setShortName(change.shortName != null ? change.shortName : showType.getShortName());
				break;
			case 1:
			default:
				change.setShortName((String) aValue);
				change.setName(change.name != null ? change.name : showType.getName());
				break;
			}
			// An edit that restores the stored values drops the pending change; for example
			// renaming "Konsert" to "Konsert" leaves nothing to save.
			if (!change.isChanged(showType)) {
				changes.remove(showType);
				change.removeChangeListeners();
			}
			fireChange();
		}

		public void load() {
			new Thread(new Runnable() {
				public void run() {
					try {
						// Runs on a worker thread and fetches only the types whose partner_id
						// matches the connected partner.
						final List<ShowType> list = DataObject.load(ShowType.class, "select * from eb_arrangements_type where partner_id = ?", new Object[] {Connection.getInstance().getPartner().getPartnerID()});
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Rows are added on the Swing thread because table events must
								// fire there.
								addAll(list);
							}
						});
						
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}

		public void change(Change change) {
			fireChange();
		}
		
		public boolean isChanged() {
			if (changes.size() > 0) {
				Collection<ShowTypeChange> changes = this.changes.values();
				for (Iterator<ShowTypeChange> iterator = changes.iterator(); iterator.hasNext();) {
					ShowTypeChange change = iterator.next();
					// True for any change that is new or has a field set, even if it equals the
					// stored value.
					if (change.isChanged()) {
						return true;
					}
				}
			}
			return false;
		}
		
		public void clearChanges() {
			changes.clear();
		}
		
		public void fireChange() {
			for (int i = 0; i < listeners.size(); i++) {
				// Passes the model itself as the Change, whatever triggered the notification.
				listeners.get(i).change(this);
			}
		}
		
		public void addChangeListener(ChangeListener listener) {
			listeners.add(listener);
		}
		
		public void removeChangeListener(ChangeListener listener) {
			listeners.remove(listener);
		}
		
		/**
		 * Applies each change to its object, then creates or updates it. A created object leaves
		 * the pending map at once; the rest is cleared only when every write succeeds. On
		 * DatabaseException, the error is shown, nothing is thrown to the caller, and the rest
		 * stay pending.
		 */
		public void save() {
			Set<ShowType> showTypes = changes.keySet();
			try {
				for (Iterator<ShowType> iterator = showTypes.iterator(); iterator.hasNext();) {
					ShowType showType = iterator.next();
					ShowTypeChange change = changes.get(showType);
					// Copies the pending name and short name onto the object before it is written.
					change.update(showType);
					if (change.isNew) {
						showType.create();
						// Removing it here means that if a later write fails, a retry does not
						// create this object a second time.
						iterator.remove();
					} else {
						showType.save();
					}
				}
				changes.clear();
				fireChange();
			} catch (DatabaseException e) {
				GuiUtil.showError(e);
			}
		}
	}
	
	private class Editor implements TableCellEditor {

		private JTextField textField = new JTextField();
		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// Starts from the shown value, so a null cell opens empty.
			textField.setText(value != null ? (String) value : "");
			return textField;
		}

		public Object getCellEditorValue() {
			return textField.getText();
		}

		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		/**
		 * Always accepts the edit; JTable reacts to editingStopped by reading getCellEditorValue
		 * and passing it to the model's setValueAt.
		 */
		public boolean stopCellEditing() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				CellEditorListener listener = listeners.get(i);
				listener.editingStopped(event);
			}
			return true;
		}

		public void cancelCellEditing() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				CellEditorListener listener = listeners.get(i);
				listener.editingCanceled(event);
			}
		}

		public void addCellEditorListener(CellEditorListener l) {
			listeners.add(l);
		}

		public void removeCellEditorListener(CellEditorListener l) {
			listeners.remove(l);
		}

	}
	
	private class ShowTypeChange extends AbstractChange {

		/**
		 * Null means this field has not been edited.
		 */
		private String name;
		private String shortName;
		private boolean isNew = false;

		public boolean isChanged() {
			// Reports pending work, unlike isChanged(ShowType), which compares against the stored
			// values.
			return isNew || name != null || shortName != null;
		}

		public boolean isChanged(ShowType showType) {
			return !Util.equals(name, showType.getName()) || !Util.equals(shortName, showType.getShortName());
		}
		
		public void clearChanges() {
			isNew = false;
			name = null;
			shortName = null;
		}

		public void setName(String name) {
			this.name = name;
			fireChange();
		}
		
		public void update(ShowType showType) {
			// Only edited fields are copied, so an unset field keeps the object's own value.
			if (name != null) {
				showType.setName(name);
			}
			if (shortName != null) {
				showType.setShortName(shortName);
			}
		}

		public void setShortName(String shortName) {
			this.shortName = shortName;
			fireChange();
		}
		
	}

	private class AddAction extends GenericAction {
		
		public AddAction() {
			super("Ny arrangementstype", "Legg til ny arrangementstype", ImageLoader.loadImageIcon("dx", "add.png"));
		}

		public void actionPerformed(ActionEvent e) {
			// The new, empty type exists only in the table until save creates it.
			ShowType showType = new ShowType();
			model.add(showType);
		}
	}
	
	private class RemoveAction extends GenericAction implements ListSelectionListener {
		
		private RemoveAction() {
			super("Fjern arrangementstype", "Fjern valgt arrangementstype", ImageLoader.loadImageIcon("dx", "remove.png"));
			// Stays disabled until valueChanged sees a selected row.
			setEnabled(false);
			table.getSelectionModel().addListSelectionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			// Reads the selected row on the Swing thread before asking for confirmation.
			final ShowType showType = model.get(table.getSelectedRow());
			if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Vil du virkelig slette %s?", showType.getName()), "Slette?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				new Thread(new Runnable() {
					public void run() {
						try {
							// Deletes and logs on a worker thread, then removes the row on the
							// Swing thread; on DatabaseException the row stays and the error is
							// shown.
							showType.delete();
							ActivityLog.getInstance().add(String.format("Slettet %s", showType.getName()));
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									model.remove(showType);
								}
							});
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}
		
		public void valueChanged(ListSelectionEvent e) {
			setEnabled(table.getSelectedRow() >= 0);
		}
		
	}

}
