/*
 * Table cell editor that shows authorisation levels as texts in a combo box and hands back the
 * matching level number. The table model stores numbers while the user picks among texts.
 */
package com.dx.ebillett.gui.admin;

import com.dx.ebillett.connection.AuthorisationLevels;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Cell editor for a category's authorisation level: the cell shows the level's text, the editor
 * picks among AuthorisationLevels' texts and hands back the level number.
 */
public class AuthLevelEditor extends DefaultCellEditor {

	public AuthLevelEditor() {
		super(new JComboBox(AuthorisationLevels.getTexts()));
	}

	@Override
	public Object getCellEditorValue() {
		// String.valueOf turns the selected text into a string; a null selection reaches the
		// lookup as the text "null".
		return AuthorisationLevels.getLevelForString(String.valueOf(super.getCellEditorValue()));
	}
}
