/*
 * One shared table cell editor covers four columns: a checkbox in a centred panel for columns 1
 * and 3, a float field for column 2 and an integer field for column 4. getTableCellEditorComponent
 * records the column in lastEditingCell, and getCellEditorValue later uses it to decide which
 * component to read, so the two calls must be made for the same cell. Editing ends as soon as the
 * checkbox is clicked or the float field loses focus. Either event notifies every registered
 * CellEditorListener.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.GuiUtil;
import com.dx.gui.NumberTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class CategoryEditor implements TableCellEditor {
	private JPanel panel;
	private JCheckBox checkBox;
	/**
	 * Holds CellEditorListener objects; the same listener can be added twice, and remove drops
	 * only its first occurrence.
	 */
	private ArrayList listeners;
	/**
	 * Stays at 0 until a column from 1 to 4 is edited, and in that state getCellEditorValue
	 * returns null.
	 */
	private int lastEditingCell = 0;
	private NumberTextField textField;
	private NumberTextField intField;
	
	public CategoryEditor() {
		listeners = new ArrayList();
		// The zero gaps keep the checkbox centred in the cell with no padding.
		panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		checkBox = new JCheckBox();
		textField = new NumberTextField(NumberTextField.FLOAT);
		intField = new NumberTextField(NumberTextField.INTEGER);
		
		panel.setOpaque(true);
		panel.setBackground(Color.white);
		panel.setBorder(new EmptyBorder(0, 0, 0, 0));
		panel.add(checkBox);
		checkBox.setOpaque(false);
		checkBox.setBorder(new EmptyBorder(0, 0, 0, 0));
		// Committing on every click means a single click both toggles the value and stores it.
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});
		
		
		// Only the float field commits when it loses focus; the integer field has no such listener
		// here.
		textField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				stopCellEditing();
			}
			
			public void focusGained(FocusEvent e) {
				// Selects the whole text so the first key typed replaces the old number.
				textField.setCaretPosition(0);
				textField.moveCaretPosition(textField.getText().length());
			}
		});
	}
	
	
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		lastEditingCell = column;
		if (column == 1 || column == 3) {
			// For these columns the value must be a non-null Boolean, otherwise the cast or
			// booleanValue fails.
			checkBox.setSelected(((Boolean) value).booleanValue());
			return panel;
		} else if(column == 2) {
			// Column 2 values are expected to be Float and column 4 values Integer.
			textField.setValue((Float)value);
			textField.setCaretPosition(0);
			textField.moveCaretPosition(textField.getText().length());
			return textField;
		} else if(column == 4) {
			intField.setValue((Integer)value);
			intField.setCaretPosition(0);
			intField.moveCaretPosition(intField.getText().length());
			return intField;
		}
		// Columns outside 1 to 4 get no editor component.
		return null;
	}

	public Object getCellEditorValue() {
		if (lastEditingCell == 1 || lastEditingCell == 3) {
			return checkBox.isSelected();
		} else if(lastEditingCell == 2){
			return textField.getValue();
		} else if(lastEditingCell == 4) {
			return intField.getValue();
		}
		return null;
	}

	public boolean isCellEditable(EventObject anEvent) {
		// Every event starts editing, including a single click.
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		// Returning false tells JTable not to change the row selection when editing starts.
		return false;
	}

	public boolean stopCellEditing() {
		// The same event object is sent to every listener; the method always returns true, so a
		// stop request is never refused here.
		ChangeEvent event = new ChangeEvent(this);
		for (int i = 0; i < listeners.size(); i++) {
			((CellEditorListener) listeners.get(i)).editingStopped(event);
		}
		return true;
	}

	public void cancelCellEditing() {
		ChangeEvent event = new ChangeEvent(this);
		for (int i = 0; i < listeners.size(); i++) {
			((CellEditorListener) listeners.get(i)).editingCanceled(event);
		}
		
	}

	public void addCellEditorListener(CellEditorListener l) {
		listeners.add(l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		listeners.remove(l);
	}
	
	/**
	 * Standalone demo of the select-all technique: setCaretPosition(0) puts both ends of the
	 * selection at 0, then moveCaretPosition(5) extends it over all five characters of "hallo".
	 */
	public static void main(String[] args) {
		JTextField field = new JTextField(20);
		field.setText("hallo");
		JPanel panel = new JPanel(new FlowLayout());
		panel.add(field);
		
		field.setCaretPosition(0);
		field.moveCaretPosition("hallo".length());
		GuiUtil.createFrame(panel, 300, 400);
	}

}
