/*
 * Supplies the card designer with field elements. create makes an element through CardSystem's
 * prototype and gives it the first id in sorted order; edit shows the fields by name in a combo
 * box together with the style settings and applies them when the user confirms.
 */
package com.dx.efestival.accreditation;

import java.util.Arrays;

import javax.swing.JComboBox;

/**
 * Puts fields filled in for the person (name, category, organisation, valid days...) on cards.
 */
public class CardVariableElementEditor implements CardElementEditor {

	public String getElementName() {
		return "Felt";
	}

	public String getElementDescription() {
		return "Felt som fylles ut for personen";
	}

	public CardElement create(double x, double y, double width, double height) {
		// The prototype from CardSystem makes the instance, so the element class follows the
		// program's card kind.
		CardVariableElement element = CardSystem.createVariableElement().createInstance();
		String[] ids = element.getIDs();
		// Sorting makes the default the first id alphabetically; with no ids the field is left
		// null.
		Arrays.sort(ids);
		element.setId(ids.length > 0 ? ids[0] : null);
		element.init(width, height, x, y);
		return element;
	}

	public void edit(CardElement cardElement) {
		final CardVariableElement element = (CardVariableElement) cardElement;
		String[] ids = element.getIDs();
		Arrays.sort(ids);
		// names is parallel to the sorted ids, so a combo box index maps back to an id.
		String[] names = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			names[i] = element.getName(ids[i]);
		}
		JComboBox cmbField = new JComboBox(names);
		// Selecting by name preselects the element's current field.
		cmbField.setSelectedItem(element.getName(element.getId()));
		TextCardElementEditor.Style style = new TextCardElementEditor.Style(element.getSize(), element.isBold(), element.isCentred());
		// Nothing changes unless the dialog is confirmed and a field is selected.
		if (style.ask("Felt", "Felt", cmbField) && cmbField.getSelectedIndex() >= 0) {
			element.setId(ids[cmbField.getSelectedIndex()]);
			element.setSize(style.size());
			element.setBold(style.chkBold.isSelected());
			element.setCentred(style.chkCentred.isSelected());
		}
	}

	public Class<? extends CardElement> getElementType() {
		// A new prototype is made on every call, only for its class.
		return CardSystem.createVariableElement().getClass();
	}
}
