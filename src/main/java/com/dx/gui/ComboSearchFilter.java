/*
 * A table filter whose selection comes from its own combo box model; the description labels it.
 */
package com.dx.gui;

import javax.swing.ComboBoxModel;

/**
 * A filter that is also the model of its FilteredComboBox. A null selection shows all rows.
 */
public interface ComboSearchFilter extends TableSearchFilter, ComboBoxModel
{
	String getDescription();

	/**
	 * Called after the combo's selection changed; the filter refilters its table.
	 */
	void filter(Object selectedValue);
}
