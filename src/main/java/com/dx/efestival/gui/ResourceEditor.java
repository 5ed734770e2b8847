/*
 * Edits one Resource inside ReferenceDataEditor's select and save cycle. doSelect copies a
 * resource into the fields and resets each tracked change, resetForm blanks them, doSave copies
 * them back into object and writes the price-element edits, and saved reloads the prices. Group
 * and supplier are not typed in. They are held by two IdChange instances that GroupSearchListener
 * and SupplierSearchListener update, while read-only text fields show the picked names. Every
 * field is registered with addChange so the editor can tell when anything differs from what was
 * loaded. The price table is shown and tracked only when Ekultur.isEkultur() is true.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.Resource;
import com.dx.ekultur.Ekultur;
import com.dx.ekultur.PriceElementResource;
import com.dx.ekultur.PriceElementTable;
import com.dx.gui.AbstractChange;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.NumberTextField;
import com.dx.gui.TxtChange;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A resource: name, group and supplier (picked in search dialogs by GroupSearchTask and
 * SupplierSearchTask, which fill in the fields below), unit, amount, description and note.
 */
public class ResourceEditor extends ReferenceDataEditor<Resource> {
	/**
	 * Package-visible, like the group and supplier text fields, so the search listeners in this
	 * package can set the picked id and shown name.
	 */
	final IdChange groupChange = new IdChange();
	final IdChange supplierChange = new IdChange();
	final JTextField txtGroup = new JTextField();
	final JTextField txtSupplier = new JTextField();
	final JTextField txtDescription = new JTextField();
	final JTextArea txtNote = new JTextArea(3, 20);
	final JComboBox cmbUnit = new JComboBox();
	private final JTextField txtName = new JTextField();
	private final NumberTextField txtNumber = new NumberTextField(NumberTextField.FLOAT);
	/** eKultur: the resource's price elements, offered when it is booked on an order. */
	final PriceElementTable priceTable = new PriceElementTable();

	public ResourceEditor() {
		setLayout(new BorderLayout(4, 4));
		try {
			// If reading the units fails, the error is shown but construction goes on; the combo
			// box keeps the empty model a new JComboBox starts with.
			cmbUnit.setModel(new DefaultComboBoxModel(Resource.getUnits()));
		} catch (Exception e) {
			GuiUtil.showError(e);
		}
		// Only the search dialogs change these names, which keeps each shown name in step with its
		// id.
		txtGroup.setEditable(false);
		txtSupplier.setEditable(false);
		JButton btnGroup = new JButton("Velg...");
		btnGroup.addActionListener(new GroupSearchListener(this));
		JButton btnSupplier = new JButton("Velg...");
		btnSupplier.addActionListener(new SupplierSearchListener(this));
		JPanel group = new JPanel(new BorderLayout());
		group.add(txtGroup, BorderLayout.CENTER);
		group.add(btnGroup, BorderLayout.EAST);
		JPanel supplier = new JPanel(new BorderLayout());
		supplier.add(txtSupplier, BorderLayout.CENTER);
		supplier.add(btnSupplier, BorderLayout.EAST);
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Navn"));
		fields.add(txtName);
		fields.add(new JLabel("Gruppe"));
		fields.add(group);
		fields.add(new JLabel("Leverandør"));
		fields.add(supplier);
		fields.add(new JLabel("Enhet"));
		fields.add(cmbUnit);
		fields.add(new JLabel("Beholdning"));
		fields.add(txtNumber);
		fields.add(new JLabel("Beskrivelse"));
		fields.add(txtDescription);
		add(fields, BorderLayout.NORTH);
		GuiUtil.configureLineWrap(txtNote);
		add(new JScrollPane(txtNote), BorderLayout.CENTER);
		addChange(new TxtChange(txtName, this));
		// The IdChange instances are tracked like the text fields. A pick made through update
		// calls fireChange and marks the editor changed; reset does not.
		groupChange.addChangeListener(this);
		addChange(groupChange);
		supplierChange.addChangeListener(this);
		addChange(supplierChange);
		addChange(new ComboBoxChange(cmbUnit, this));
		addChange(new TxtChange(txtNumber, this));
		addChange(new TxtChange(txtDescription, this));
		addChange(new TxtChange(txtNote, this));
		if (Ekultur.isEkultur()) {
			JScrollPane prices = new JScrollPane(priceTable);
			prices.setBorder(BorderFactory.createTitledBorder("Priser"));
			prices.setPreferredSize(new Dimension(300, 150));
			add(prices, BorderLayout.SOUTH);
			priceTable.addChangeListener(this);
			addChange(priceTable);
		}
	}

	private void loadPrices(Resource resource) {
		try {
			// Outside eKultur the table is loaded with an empty list, so it never shows stored
			// prices.
			priceTable.load(Ekultur.isEkultur() ? new ArrayList<PriceElement>(PriceElementResource.load(resource)) : new ArrayList<PriceElement>());
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}

	protected void doSelect(Resource resource) {
		txtName.setText(resource.getName());
		// reset sets both the current and the original id, so loading a resource never counts as a
		// change.
		groupChange.reset(resource.getResourceGroupID());
		txtGroup.setText(resource.getResourceGroupName());
		supplierChange.reset(resource.getSupplierID());
		txtSupplier.setText(resource.getSupplierName());
		cmbUnit.setSelectedItem(resource.getUnit());
		txtNumber.setValue(resource.getNumber());
		txtDescription.setText(resource.getDescription());
		txtNote.setText(resource.getNote());
		loadPrices(resource);
	}

	protected void resetForm() {
		txtName.setText("");
		groupChange.reset(null);
		txtGroup.setText("");
		supplierChange.reset(null);
		txtSupplier.setText("");
		cmbUnit.setSelectedItem(null);
		txtNumber.setValue(null);
		txtDescription.setText("");
		txtNote.setText("");
		priceTable.clear();
	}

	public void doSave() throws DatabaseException {
		object.setName(txtName.getText());
		object.setResourceGroupID(groupChange.id);
		object.setResourceGroupName(txtGroup.getText());
		object.setSupplierID(supplierChange.id);
		object.setSupplierName(txtSupplier.getText());
		object.setUnit((String) cmbUnit.getSelectedItem());
		// An empty amount is stored as null rather than 0.
		object.setNumber(txtNumber.getValue() != null ? txtNumber.getValue().floatValue() : null);
		object.setDescription(txtDescription.getText());
		object.setNote(txtNote.getText());
		// Changed rows that already exist are saved in place. Rows added in the table have no
		// database row yet, so each is created as a PriceElementResource tied to this resource,
		// with the same name and hour, day and fixed prices.
		for (PriceElement element : priceTable.getChanges()) {
			if (element.exists()) {
				element.save();
			} else {
				new PriceElementResource(object, element.getName(), element.getHourPrice(), element.getDayPrice(), element.getFixedPrice()).create();
			}
		}
		// Rows the user removed from the table are deleted from the database.
		for (PriceElement element : priceTable.getRemoved()) {
			element.delete();
		}
	}

	/** The new price elements get their rows' ids. */
	public void saved() {
		loadPrices(object);
	}

	public String getDescription() {
		// Gives "Ressurs" when nothing is selected, and otherwise "Ressurs - " followed by the
		// resource's name.
		return "Ressurs" + (object != null ? " - " + object.getName() : "");
	}

	/** The id of a row picked in a search dialog. */
	static class IdChange extends AbstractChange {
		/**
		 * id is the current pick, and origID is the value last set by reset or accepted by
		 * clearChanges. isChanged compares them with Objects.equals, so null against null counts
		 * as unchanged.
		 */
		private Long id;
		private Long origID;

		/** A row was picked. */
		void update(long id) {
			this.id = id;
			fireChange();
		}

		void reset(Long id) {
			this.id = id;
			origID = id;
		}

		public boolean isChanged() {
			return !java.util.Objects.equals(id, origID);
		}

		public void clearChanges() {
			// Makes the current id the new baseline, so isChanged stays false until the next pick.
			origID = id;
		}
	}
}
