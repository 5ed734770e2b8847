/*
 * Editable grid of price elements that tracks unsaved edits and deletions until clearChanges is
 * called. The inner Model shows the elements plus a blank row in which typing a name creates a new
 * element, and it records a baseline per changed row and a list of removed elements. getChanges
 * and getRemoved expose that tracking, and each cell write notifies the registered
 * ChangeListeners. Column 4 holds a delete button whose click ends editing, and that write removes
 * the row.
 */
package com.dx.ekultur;

import com.dx.common.ImageLoader;
import com.dx.ebillett.models.PriceElement;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXTable;
import com.dx.gui.VerifyNumberTextField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class PriceElementTable extends DXTable implements Change {

	private Model model;
	private java.util.List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private Editor editor;
	
	public PriceElementTable() {
		model = new Model();
		setModel(model);

		configureColumn(0, "Navn/beskrivelse", 200);
		configureColumn(1, "Timepris", 80);
		configureColumn(2, "Dagpris", 80);
		configureColumn(3, "Fast pris", 80);
		configureColumn(4, "", 20);
		
		editor = new Editor();
		setEditor(editor);
	}

	/**
	 * Editing is cancelled first so that an open editor cannot write its value into a row of the
	 * newly loaded data.
	 */
	public void load(List<PriceElement> data) {
		editor.cancelCellEditing();
		model.load(data);
	}
	/**
	 * Returns the model's live list, not a copy.
	 */
	public List<PriceElement> getData() {
		return model.data;
	}
	public boolean isChanged() {
		return model.isChanged();
	}
	public void clearChanges() {
		model.clearChanged();
	}
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}
	public void cleanup() {
	}
	public void fireChanged() {
		for (int i = 0; i < listeners.size(); i++) {
			ChangeListener changeListener = listeners.get(i);
			changeListener.change(this);
		}	
	}
	public void clear() {
		model.clear();
		editor.cancelCellEditing();
	}
	
	/**
	 * Returns the current elements of every row that has a baseline, including new rows, in
	 * HashMap key order rather than row order.
	 */
	public java.util.List<PriceElement> getChanges() {
		ArrayList<PriceElement> elements = new ArrayList<PriceElement>();
		Set<Integer> keys = model.changes.keySet();
		Iterator<Integer> integerIterator = keys.iterator();
		while (integerIterator.hasNext()) {
			Integer key = integerIterator.next();
			elements.add(model.data.get(key));
		}
		return elements;
	}
	public List<PriceElement> getRemoved() {
		return new ArrayList<PriceElement>(model.removed);
	}
	/**
	 * One editor serves every column; it remembers the column so getCellEditorValue knows which
	 * field to read, and it schedules run() so the text is selected after the component is shown.
	 */
	private class Editor extends AbstractTableCellEditor implements Runnable, ActionListener {

		private JTextField txtName = new JTextField();
		private VerifyNumberTextField txtPrice = new VerifyNumberTextField();
		private JButton btnDelete = new JButton(ImageLoader.loadImageIcon("dx", "error.png"));
		private int column;

		private Editor() {
			txtPrice.setHorizontalAlignment(JTextField.RIGHT);
			txtPrice.setAllowFloating(true);
			btnDelete.addActionListener(this);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			this.column = column;
			SwingUtilities.invokeLater(this);
			switch (column) {
			case 0:
				txtName.setText(value == null ? "" : (String) value);
				return txtName;
			case 1:
			case 2:
			case 3:
				// An empty price cell starts from 0 in the number field.
				txtPrice.setValue(value == null ? Integer.valueOf(0) : (Number) value);
				return txtPrice;
			}
			// Column 4 gets the delete button; its click calls stopCellEditing, and
			// getCellEditorValue returns null, which the model treats as a delete for that column.
			return btnDelete;
		}

		public void run() {
			switch (column) {
			case 0:
				txtName.selectAll();
				break;
			case 1:
			case 2:
			case 3:
				txtPrice.selectAll();
				break;
			}
		}

		public Object getCellEditorValue() {
			switch (column) {
			case 0:
				return txtName.getText();
			case 1:
			case 2:
			case 3:
				return txtPrice.getValue();
			}
			return null;
		}

		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		/**
		 * Returning false keeps a click that starts editing from changing the table's selection.
		 */
		public boolean shouldSelectCell(EventObject anEvent) {
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			stopCellEditing();
		}
	}

	/**
	 * changes maps a row index to that row's state before its first edit, or to a blank element
	 * for new rows. removed holds deleted rows that were not new.
	 */
	private class Model extends AbstractTableModel {

		private ArrayList<PriceElement> data = new ArrayList<PriceElement>();
		private HashMap<Integer, PriceElement> changes = new HashMap<Integer, PriceElement>();
		private ArrayList<PriceElement> removed = new ArrayList<PriceElement>();
		
		public int getRowCount() {
			// Always at least ten rows, and always one blank row after the data: 3 elements give
			// 10 rows, while 12 give 13. getValueAt returns null past the data.
			return Math.max(data.size() + 1, 10);
		}
		public void load(List<PriceElement> data) {
			if (this.data.size() > 0) {
				int size = this.data.size();
				this.data.clear();
				fireTableRowsDeleted(0, size -1);
			}
			this.data.addAll(data);
			if (this.data.size() > 0) {
				fireTableRowsInserted(0, data.size() - 1);
			}
		}
		public boolean isChanged() {
			return changes.size() > 0 || removed.size() > 0;
		}
		public int getColumnCount() {
			return 5;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// A blank name typed into the blank row is ignored, so tabbing through it does not
			// create an element.
			if (rowIndex == data.size() && columnIndex == 0 && ((String)aValue).trim().length() == 0)
				return;
			
			if (columnIndex == 4) {
				PriceElement priceElement = data.remove(rowIndex);
				fireTableRowsDeleted(rowIndex, rowIndex);
				// check for new
				PriceElement baseline = changes.get(rowIndex);
				// A baseline equal to a fresh element marks a row added in this session, which is
				// simply forgotten. Any other row, edited or not, goes to removed so that it can
				// be deleted on save.
				if (baseline != null && !baseline.isChanged(new PriceElement())) {
					changes.remove(rowIndex);
				} else {
					changes.remove(rowIndex);
					removed.add(priceElement); 
				}
				// Baselines for rows after the deleted one move down one key. For example,
				// deleting row 2 with baselines at rows 1, 3 and 5 leaves them at 1, 2 and 4.
				HashMap<Integer, PriceElement> shiftedChanges = new HashMap<Integer, PriceElement>();
				for (int i = 0; i < data.size() + 1; i++) {
					PriceElement result = changes.get(i);
					int newRow = i < rowIndex ? i : i - 1;
					if (result != null) {
						shiftedChanges.put(newRow, result);
					}
				}
				changes = shiftedChanges;
			} else {
				PriceElement priceElement;
				// For an existing row, the baseline is copied only on its first edit, so it keeps
				// the row's state from before any change.
				if (rowIndex < data.size()) {
					priceElement = data.get(rowIndex);
					PriceElement element = changes.get(rowIndex);
					if (element == null) {
						element = new PriceElement(priceElement);
						changes.put(rowIndex, element);
					}
				} else {
					// Writing into the blank row appends a new element and records an empty
					// element as its baseline.
					priceElement =  new PriceElement();
					data.add(priceElement);
					fireTableRowsInserted(data.size() - 1, data.size() - 1);
					changes.put(rowIndex, new PriceElement());
				}
				PriceElement changed = changes.get(rowIndex);
				if (changed == null) {
					changed = new PriceElement(priceElement);
				}
				switch (columnIndex) {
				case 0:
					priceElement.setName((String)aValue);
					break;
				case 1:
					priceElement.setHourPrice(((Number)aValue).floatValue());
					break;
				case 2:
					priceElement.setDayPrice(((Number)aValue).floatValue());
					break;
				case 3:
					priceElement.setFixedPrice(((Number)aValue).floatValue());
					break;
				}
				// If the edit brings the element back to its baseline, for example an hour price
				// changed from 100 to 120 and then back to 100, the entry is dropped and the row
				// no longer counts as changed.
				if (!changed.isChanged(priceElement)) {
					changes.remove(rowIndex);
				}
			}
			fireChanged();
		}
		public void clearChanged() {
			changes.clear();
			removed.clear();
		}
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			 // Rows with data are editable in every column; the blank row allows only the name,
			 // and the padding rows below it allow nothing.
			 return rowIndex < data.size() || (rowIndex == data.size() && columnIndex == 0);
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex >= data.size())
				return null;
			PriceElement priceElement = data.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return priceElement.getName();
			case 1:
				return priceElement.getHourPrice();
			case 2:
				return priceElement.getDayPrice();
			case 3:
				return priceElement.getFixedPrice();
			}
			return "";
		}
		
		/**
		 * Fires one deletion for all rows, then drops the change baselines as well.
		 */
		public void clear() {
			int size = data.size();
			if (size > 0) {
				data.clear();
				fireTableRowsDeleted(0, size - 1);
			}
			changes.clear();
			data.clear();
		}
	}

}
