/*
 * Edits one Function as a ReferenceDataEditor: doSelect fills the fields from a function,
 * resetForm blanks them, and doSave copies them back onto the inherited object and writes price
 * element changes. saved then reloads the prices. Every field is tracked by a Change passed to
 * addChange with this editor as listener. The price table is shown and tracked only under eKultur.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.StandardFunction;
import com.dx.efestival.model.StaticModels;
import com.dx.ekultur.Ekultur;
import com.dx.ekultur.PriceElementFunction;
import com.dx.ekultur.PriceElementTable;
import com.dx.gui.CheckboxChange;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.TxtChange;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A function: name, description, note, the category its holders get, the standard function it
 * stands for (driver, team leader...), whether it must be filled, whether persons may choose it when
 * registering on the web or by category, and whether it is deactivated.
 */
public class FunctionEditor extends ReferenceDataEditor<Function> {
	private final JTextField txtName = new JTextField();
	private final JTextField txtDescription = new JTextField();
	private final JTextArea txtNote = new JTextArea(3, 20);
	/**
	 * Gets its own model from loadCategories rather than the shared category model.
	 */
	private final JComboBox cmbCategory = new JComboBox();
	private final JComboBox cmbStandard = new JComboBox();
	private final JCheckBox chkMustHave = new JCheckBox("Absolutt krav");
	private final JCheckBox chkWeb = new JCheckBox("Kan velges ved registrering på web");
	private final JCheckBox chkWebCategory = new JCheckBox("Kan velges ved registrering i kategori");
	private final JCheckBox chkInactive = new JCheckBox("Deaktivert");
	/** eKultur: the function's price elements, offered when persons staff an order. */
	final PriceElementTable priceTable = new PriceElementTable();

	public FunctionEditor() {
		setLayout(new BorderLayout(4, 4));
		DefaultComboBoxModel standards = new DefaultComboBoxModel();
		// The leading null entry means no standard function, and doSave stores that null as it is.
		standards.addElement(null);
		for (StandardFunction standard : StandardFunction.values()) {
			standards.addElement(standard);
		}
		cmbStandard.setModel(standards);
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Navn"));
		fields.add(txtName);
		fields.add(new JLabel("Beskrivelse"));
		fields.add(txtDescription);
		fields.add(new JLabel("Kategori"));
		fields.add(cmbCategory);
		fields.add(new JLabel("Standardfunksjon"));
		fields.add(cmbStandard);
		fields.add(chkMustHave);
		fields.add(chkInactive);
		fields.add(chkWeb);
		fields.add(chkWebCategory);
		add(fields, BorderLayout.NORTH);
		GuiUtil.configureLineWrap(txtNote);
		add(new JScrollPane(txtNote), BorderLayout.CENTER);
		// Categories are loaded here and again on every doSelect and resetForm, so the list
		// follows category changes made since.
		loadCategories();
		addChange(new TxtChange(txtName, this));
		addChange(new TxtChange(txtDescription, this));
		addChange(new TxtChange(txtNote, this));
		addChange(new ComboBoxChange(cmbCategory, this));
		addChange(new ComboBoxChange(cmbStandard, this));
		addChange(new CheckboxChange(chkMustHave, this));
		addChange(new CheckboxChange(chkWeb, this));
		addChange(new CheckboxChange(chkWebCategory, this));
		addChange(new CheckboxChange(chkInactive, this));
		// Outside eKultur the price table is neither shown nor registered as a change, and
		// loadPrices fills it with an empty list.
		if (Ekultur.isEkultur()) {
			JScrollPane prices = new JScrollPane(priceTable);
			prices.setBorder(BorderFactory.createTitledBorder("Priser"));
			prices.setPreferredSize(new Dimension(300, 150));
			add(prices, BorderLayout.SOUTH);
			priceTable.addChangeListener(this);
			addChange(priceTable);
		}
	}

	private void loadPrices(Function function) {
		try {
			// A DatabaseException while loading prices is shown to the user and leaves the table's
			// previous content.
			priceTable.load(Ekultur.isEkultur() ? new ArrayList<PriceElement>(PriceElementFunction.load(function)) : new ArrayList<PriceElement>());
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}

	/** The active categories, copied so this combo keeps a selection of its own. */
	private void loadCategories() {
		DXDataObjectComboModel categories = StaticModels.getCategoryModel();
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// The leading null entry stands for no category.
		model.addElement(null);
		for (int i = 0; i < categories.getSize(); i++) {
			model.addElement(categories.getElementAt(i));
		}
		cmbCategory.setModel(model);
	}

	protected void doSelect(Function function) {
		loadCategories();
		txtName.setText(function.getName());
		txtDescription.setText(function.getDescription());
		txtNote.setText(function.getNote());
		// Clearing first means a function whose group id matches no active category shows an empty
		// combo instead of the previous one. Entries are matched by id, so for example group 3
		// selects the category with id 3.
		cmbCategory.setSelectedItem(null);
		for (int i = 0; i < cmbCategory.getItemCount(); i++) {
			Object category = cmbCategory.getItemAt(i);
			if (category instanceof AcreditationGroup && ((AcreditationGroup) category).getId() == function.getAccreditationGroup()) {
				cmbCategory.setSelectedIndex(i);
			}
		}
		// A function with no standard function id keeps the null selection.
		cmbStandard.setSelectedItem(null);
		for (StandardFunction standard : StandardFunction.values()) {
			if (function.getStandardFunctionId() != null && standard.getId() == function.getStandardFunctionId()) {
				cmbStandard.setSelectedItem(standard);
			}
		}
		chkMustHave.setSelected(function.mustHave());
		chkWeb.setSelected(function.isEgenregistreres());
		chkWebCategory.setSelected(function.isEgenregistreresKategori());
		chkInactive.setSelected(function.isInaktiv());
		loadPrices(function);
	}

	protected void resetForm() {
		loadCategories();
		txtName.setText("");
		txtDescription.setText("");
		txtNote.setText("");
		cmbCategory.setSelectedItem(null);
		cmbStandard.setSelectedItem(null);
		chkMustHave.setSelected(false);
		chkWeb.setSelected(false);
		chkWebCategory.setSelected(false);
		chkInactive.setSelected(false);
		// Blanks the price table along with the other fields.
		priceTable.clear();
	}

	public void doSave() throws DatabaseException {
		object.setName(txtName.getText());
		object.setDescription(txtDescription.getText());
		object.setNote(txtNote.getText());
		Object category = cmbCategory.getSelectedItem();
		// With no category chosen the function is stored with group -1; for example picking
		// category 3 stores 3.
		object.setAccreditationGroup(category instanceof AcreditationGroup ? ((AcreditationGroup) category).getId() : -1);
		object.setStandardFunction((StandardFunction) cmbStandard.getSelectedItem());
		object.setMustHave(chkMustHave.isSelected());
		object.setEgenregistreres(chkWeb.isSelected());
		object.setEgenregistreresKategori(chkWebCategory.isSelected());
		object.setInaktiv(chkInactive.isSelected());
		// Edited elements that already exist are saved in place; new ones are created as
		// PriceElementFunction rows for this function with their name and hour, day and fixed
		// prices.
		for (PriceElement element : priceTable.getChanges()) {
			if (element.exists()) {
				element.save();
			} else {
				new PriceElementFunction(object, element.getName(), element.getHourPrice(), element.getDayPrice(), element.getFixedPrice()).create();
			}
		}
		// Elements removed in the table are deleted after the new and edited ones are written.
		for (PriceElement element : priceTable.getRemoved()) {
			element.delete();
		}
	}

	/** The new price elements get their rows' ids. */
	public void saved() {
		loadPrices(object);
	}

	public String getDescription() {
		// Gives "Funksjon - name" for a selected function and just "Funksjon" with none.
		return "Funksjon" + (object != null ? " - " + object.getName() : "");
	}
}
