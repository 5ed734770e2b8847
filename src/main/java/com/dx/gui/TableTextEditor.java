/*
 * Cell editor that uses DefaultCellEditor with a JTextField and selects the field's whole text
 * each time editing starts, so the first keystroke replaces the old value.
 */
package com.dx.gui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Plain text cell editor; the text is selected when editing starts, so typing replaces it.
 */
public class TableTextEditor extends DefaultCellEditor
{
	public TableTextEditor()
	{
		super(new JTextField());
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// Runs after the superclass has put the cell value in the field, so the selection covers
		// that value.
		field.selectAll();
		return field;
	}
}
