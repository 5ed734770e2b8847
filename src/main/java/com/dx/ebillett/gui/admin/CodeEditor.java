/*
 * Edits a table cell as plain text in a single reused field that accepts at most 10 characters. A
 * null cell value is shown as an empty string. Whatever type the cell held before, the edited
 * value comes back as a String.
 */
package com.dx.ebillett.gui.admin;

import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.VerifyInputTextField;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;

public class CodeEditor extends AbstractTableCellEditor {
	private TextFieldEditor theEditor = new TextFieldEditor();
	
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		theEditor.setText(value == null ? "" : value.toString());
		return theEditor;
	}

	public Object getCellEditorValue() {
		return theEditor.getText();
	}

	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return false;
	}
	
	private class TextFieldEditor extends VerifyInputTextField {
		protected boolean willAccept(String newText) {
			// Length test only: text of 10 characters passes and text of 11 fails.
			return newText.length() <= 10;
		}
	}
}
