/*
 * Lists the current partner's cash registers in a one-column editable table and writes renamed
 * ones back to the database. Selecting the page calls the model's load, which fetches the
 * registers in a background dialog only while the table is empty. Each keystroke in the shared
 * text-field editor goes straight to Model.setValueAt, which renames the CashRegister and updates
 * the register's CashRegisterChange tracker in the page-wide changes map. save then saves every
 * register that has a tracker. AddAction creates a register with a placeholder name and appends it
 * to the model on the event thread.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.CashRegister;
import com.dx.gui.AbstractChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.table.TableCellEditor;

public class CashRegisterInfoPage extends BasicInfoPage{
 
	
	/**
	 * Every selection change immediately starts editing the selected cell and moves focus to the
	 * editor, so a click or arrow key puts the user straight into typing; editCellAt returns false
	 * when no editor is started, which skips the focus request.
	 */
	private DXTable table = new DXTable() {
		
		public void changeSelection(int rowIndex, int columnIndex,
				boolean toggle, boolean extend) {
			
			super.changeSelection(rowIndex, columnIndex, toggle, extend);
			if (editCellAt(rowIndex, columnIndex)){
				
				getEditorComponent().requestFocusInWindow();
				
			}
		}

	};

	/**
	 * Holds one tracker per register edited since the page was built, keyed by the CashRegister
	 * object; save walks these keys, so registers that were never edited are not written.
	 */
	private HashMap<CashRegister, CashRegisterChange> changes = new HashMap<CashRegister, CashRegisterChange>();
	private Model model;
	private ArrayList<Action> actions;
	private Editor editor;
	
	public CashRegisterInfoPage(ChangeListener listener){
		super(listener);
		model = new Model();
		table.setModel(model);
		table.configureColumn(0, "Salgspunkt", 200);
		
		setLayout(new BorderLayout());
		add(new StripedScrollPane(table), BorderLayout.CENTER);
		
		actions = new ArrayList<Action>();
		actions.add(new AddAction());
		
		addChange(model);
		
		editor = new Editor();
		table.setEditor(editor);
		
	}
	
	public List<Action> getActions(){
		
		return actions;
		
	}

	public String getName() {
		return "Salgspunkt";
	}

	public String getDescription() {
		return "Håndtere salgspunkt";
	}

	public void save() throws Exception {
		
		// Notifies the table that editing has ended before saving; the typed text has already
		// reached the model through the editor's document listener.
		if (table.isEditing()){
			editor.stopCellEditing();
		}
		
		// The map is not emptied here, so a later save writes the same registers again unless
		// clearChanges has run in between.
		Set<CashRegister> cashRegisters = changes.keySet();
		Iterator<CashRegister> iterator = cashRegisters.iterator();
		while(iterator.hasNext()){
			CashRegister cashRegister = iterator.next();
			cashRegister.save();
		}
	}

	public void select() {
		// load fetches only while the model has no rows, so selecting the page again does not
		// reload from the database.
		model.load();
	}

	private class Model extends DXAbstractTableModel<CashRegister> implements Change{

		private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
		
		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public void cleanup() {
			
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			
			String name = (String) aValue;
			
			CashRegister cashRegister = data.get(rowIndex);
			
			// The tracker is created before setName below, so it keeps the name as it was before
			// this edit; if it were created afterwards it would record the new name and isChanged
			// would report nothing.
			CashRegisterChange change = changes.get(cashRegister);
			if (change == null){
				
				change = new CashRegisterChange(cashRegister);
				change.addChangeListener(CashRegisterInfoPage.this);
				
				changes.put(cashRegister, change);
				
			}
			
			cashRegister.setName(name);
			// update ignores its argument and only fires a change event, which reaches the page
			// through the listener registered above.
			change.update(name);
			
			
			
			fireTableRowsUpdated(rowIndex, rowIndex);
			
		}

		@Override
		public void clearChanges() {
			
			changes.clear();
		}

		public void remove(int row) {
			
			// Detaches the tracker and resets its baseline to the current name; the row stays in
			// the model and the tracker stays in the map.
			CashRegisterChange change = changes.get(data.get(row));
			if (change != null){
				
				change.removeChangeListener(CashRegisterInfoPage.this);
				change.clearChanges();
				
			}
			
			
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			
			CashRegister cashRegister = data.get(rowIndex);

			// Only column 0 is ever requested because getColumnCount returns 1.
			if (columnIndex == 0)
				return cashRegister.getName();
			else
				return cashRegister.getDescription();
		}

		@Override
		public void load() {
			
			if (data.size() == 0){
				
				new RunnableDialog("Henter kasser", "Henter kasser", new RunnableTask() {
					
					public void run() {
						try {

							// Runs in the RunnableDialog task; the query is limited to the partner
							// of the current connection.
							final List<CashRegister> list = DataObject.load(CashRegister.class, "select * from eb_kasse where p_id = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID()});
							if (list.size() > 0){
								
								// The rows are added on the event thread because changing the
								// model fires table events.
								SwingUtilities.invokeLater(new Runnable() {
									
									public void run() {
										
										addAll(list);
										
									}
								});
								
							}
							
						} catch (DatabaseException e) {
							// On failure the model stays empty, so the next select tries the load
							// again.
							GuiUtil.showError(e);
						}
					}
				}, true);
			}
			
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * True if any tracker's remembered name differs from the register's current name; renaming
		 * "A" to "B" and back to "A" gives false.
		 */
		public boolean isChanged() {
			
			Collection<CashRegisterChange> changes = CashRegisterInfoPage.this.changes.values();
			Iterator<CashRegisterChange> iterator = changes.iterator();
			while(iterator.hasNext()){
				CashRegisterChange change = iterator.next();
				if (change.isChanged()){
					
					return true;
					
				}
			}
			
			return false;
		}

		public void addChangeListener(ChangeListener listener) {
			changeListeners.add(listener);
		}

		public void removeChangeListener(ChangeListener listener) {
			changeListeners.remove(listener);
		}
		
	}
	
	/**
	 * One text field serves as the editor for every cell; editingRow and editingColumn say which
	 * cell its text is written to.
	 */
	private class Editor extends JTextField implements TableCellEditor{
		
		private int editingRow;
		private int editingColumn;
		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
		
		public Editor(){
			
			getDocument().addDocumentListener(new DocumentChangeAdapter() {
				
				@Override
				public void documentChanged(DocumentEvent e) {
					
					// Writes through on every document change, so the model always holds what is
					// in the field; setText at the start of an edit also passes through here and
					// creates a tracker for that register without marking it changed.
					model.setValueAt(getText(), editingRow, editingColumn);
					
				}
			});
			
		}
		
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {

			editingRow = row;
			setText(value != null ? value.toString() : "");
			editingColumn = column;
			
			// Deferred so the select-all runs after the table has installed the editor, letting
			// the first keystroke replace the whole name.
			SwingUtilities.invokeLater(new Runnable() {
				
				public void run() {
					
					selectAll();
					
				}
			});
			
			
			return this;
		}

		public Object getCellEditorValue() {
			return getText();
		}

		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		/**
		 * Always succeeds and only notifies listeners; there is no pending value to commit because
		 * edits are already written through.
		 */
		public boolean stopCellEditing() {
			
			ChangeEvent event = new ChangeEvent(this);
			
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).editingStopped(event);
			}
			
			return true;
		}

		public void cancelCellEditing() {
			
			// Because text is written through on every change, cancelling leaves whatever was
			// typed in the model.
			ChangeEvent event = new ChangeEvent(this);
			
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).editingCanceled(event);
			}
		}

		public void addCellEditorListener(CellEditorListener l) {
			listeners.add(l);
		}

		public void removeCellEditorListener(CellEditorListener l) {
			listeners.remove(l);
		}
		
	}
	
	private class CashRegisterChange extends AbstractChange{
		
		private CashRegister cashRegister;
		private String name;
		
		 public CashRegisterChange(CashRegister cashRegister){
			this.cashRegister = cashRegister;
			// The name at creation time is the baseline that isChanged compares against and
			// clearChanges resets.
			name = cashRegister.getName();
		}
		
		public boolean isChanged() {
			return !Util.equals(name, cashRegister.getName()); 
		}

		public void clearChanges() {
			name = cashRegister.getName();
		}
		
		public void update(String name){
			fireChange();
		}

	}
	
	private class AddAction extends GenericAction{
		
		public AddAction(){
			
			super("Legg til", "Legg til salgspunkt", ImageLoader.loadImageIcon("dx", "add.png"));
			
		}
		
		public void actionPerformed(ActionEvent e) {
			new RunnableDialog("Legger til", "Legger til salgspunkt", new RunnableTask() {
				
				public void run() {
					try{
						
						// The register is created off the event thread with a placeholder name; it
						// gets no tracker until it is renamed, so save does not write it before
						// then.
						final CashRegister cashRegister = DataObject.create(CashRegister.class, new Object[]{"<ikke navngitt>"});
						SwingUtilities.invokeLater(new Runnable() {
							
							public void run() {
								
								model.add(cashRegister);
								
							}
						});
						
					}catch(DatabaseException e){
						
						GuiUtil.showError(e);
						
					}
				}
			}, true);
		}

	}
	
	private class RemoveAction extends GenericAction{

		public void actionPerformed(ActionEvent e) {
			
		}
		
	}
	
}
