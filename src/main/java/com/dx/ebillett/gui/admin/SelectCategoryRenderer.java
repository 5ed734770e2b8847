/*
 * Renders SelectCategoryModel's cells. Boolean values get a shared centred check box, and numbers
 * are right-aligned while other values are left-aligned. Text in rows whose model column 1 is not
 * TRUE is grey unless the row is selected.
 */
package com.dx.ebillett.gui.admin;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for SelectCategoryModel's table: check boxes for the Boolean columns, prices and
 * numbers to the right, and rows of categories the show does not use greyed out.
 */
public class SelectCategoryRenderer extends DefaultTableCellRenderer {

	/**
	 * One check box is reused for every Boolean cell; its state and background are set again on
	 * each call.
	 */
	private final JCheckBox checkBox = new JCheckBox();

	public SelectCategoryRenderer() {
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		// Opaque, so the background set below is actually painted.
		checkBox.setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The view row is passed to the model as is, so view and model rows must line up; a null
		// or non-Boolean value counts as unused.
		boolean used = Boolean.TRUE.equals(table.getModel().getValueAt(row, 1));
		// Selection colours win, so a selected unused row is not grey.
		Color fg = isSelected ? table.getSelectionForeground() : used ? table.getForeground() : Color.gray;
		Color bg = isSelected ? table.getSelectionBackground() : table.getBackground();
		// For check-box cells only the background is set; the grey foreground applies to text
		// cells only.
		if (value instanceof Boolean) {
			checkBox.setSelected((Boolean) value);
			checkBox.setBackground(bg);
			return checkBox;
		}
		// The superclass call sets the text and default colours first; the alignment and colours
		// below then override them.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT);
		setForeground(fg);
		setBackground(bg);
		return this;
	}
}
