/*
 * Edits one ResourceGroup. doSelect fills the four fields from a group, resetForm blanks them, and
 * doSave copies them back into the object held by ReferenceDataEditor. Each field is registered
 * with addChange so unsaved edits can be detected before another group is selected or the editor
 * closes.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.ResourceGroup;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.TxtChange;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** A resource group: name, standard unit, description and note. */
public class ResourceGroupEditor extends ReferenceDataEditor<ResourceGroup> {
	private final JTextField txtName = new JTextField();
	private final JComboBox cmbUnit = new JComboBox();
	private final JTextField txtDescription = new JTextField();
	private final JTextArea txtNote = new JTextArea(3, 20);

	public ResourceGroupEditor() {
		setLayout(new BorderLayout(4, 4));
		try {
			// If reading the units fails, the error is shown and the combo box keeps its empty
			// default model, so the form still opens.
			cmbUnit.setModel(new javax.swing.DefaultComboBoxModel(ResourceGroup.getUnits()));
		} catch (Exception e) {
			GuiUtil.showError(e);
		}
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Navn"));
		fields.add(txtName);
		fields.add(new JLabel("Standard enhet"));
		fields.add(cmbUnit);
		fields.add(new JLabel("Beskrivelse"));
		fields.add(txtDescription);
		add(fields, BorderLayout.NORTH);
		GuiUtil.configureLineWrap(txtNote);
		add(new JScrollPane(txtNote), BorderLayout.CENTER);
		addChange(new TxtChange(txtName, this));
		addChange(new ComboBoxChange(cmbUnit, this));
		addChange(new TxtChange(txtDescription, this));
		addChange(new TxtChange(txtNote, this));
	}

	protected void doSelect(ResourceGroup group) {
		txtName.setText(group.getName());
		cmbUnit.setSelectedItem(group.getUnit());
		txtDescription.setText(group.getDescription());
		txtNote.setText(group.getNote());
	}

	protected void resetForm() {
		txtName.setText("");
		// A cleared form has no unit chosen, so a new group starts without a standard unit.
		cmbUnit.setSelectedItem(null);
		txtDescription.setText("");
		txtNote.setText("");
	}

	public void doSave() throws DatabaseException {
		object.setName(txtName.getText());
		// Stores the selected item as it stands, which is null when no unit is chosen.
		object.setUnit((String) cmbUnit.getSelectedItem());
		object.setDescription(txtDescription.getText());
		object.setNote(txtNote.getText());
	}

	public String getDescription() {
		// Gives "Ressursgruppe" when nothing is selected, and otherwise "Ressursgruppe - "
		// followed by the group's name.
		return "Ressursgruppe" + (object != null ? " - " + object.getName() : "");
	}
}
