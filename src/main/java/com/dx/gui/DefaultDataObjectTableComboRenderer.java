/*
 * Turns each list entry into a row of labels, one per column name, in a left-aligned flow panel
 * without gaps. A DefaultDataObject fills every label from its named values; any other value fills
 * only the first label and blanks the rest. Per-column fixed widths keep columns aligned across
 * rows. The background is chosen from the selection first, then the subclass hook, then the list.
 */
package com.dx.gui;

import com.dx.db.DefaultDataObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Renders a DefaultDataObject as a table row: one cell per named column, read with getValue.
 * Subclasses may colour a row through getPaintBackground.
 */
public class DefaultDataObjectTableComboRenderer extends JPanel implements ListCellRenderer {
	private String[] columns;
	private JLabel[] cells;
	/**
	 * A width of 0 or less means the label keeps its natural width.
	 */
	private int[] widths;

	public DefaultDataObjectTableComboRenderer(String[] columns) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		this.columns = columns;
		cells = new JLabel[columns.length];
		widths = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			cells[i] = new JLabel();
			cells[i].setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
			add(cells[i]);
		}
	}

	/**
	 * column indexes the names given to the constructor; an index outside them throws.
	 */
	public void setColumnWidth(int column, int width) {
		widths[column] = width;
	}

	/**
	 * Background for a row that is not selected; null keeps the list's background.
	 */
	public Color getPaintBackground(Object value) {
		return null;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		for (int i = 0; i < columns.length; i++) {
			Object cell = null;
			if (value instanceof DefaultDataObject) {
				cell = ((DefaultDataObject) value).getValue(columns[i]);
			} else if (i == 0) {
				cell = value;
			}
			// A single space instead of empty text keeps the label's height, so rows with blank
			// cells are not shorter.
			cells[i].setText(cell == null ? " " : cell.toString());
			cells[i].setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			cells[i].setFont(list.getFont());
			// Cleared first, so the getPreferredSize below measures the new text, not the width
			// fixed on the previous row.
			cells[i].setPreferredSize(null);
			if (widths[i] > 0) {
				// Only the width is fixed; the height stays the one measured for the text.
				cells[i].setPreferredSize(new Dimension(widths[i], cells[i].getPreferredSize().height));
			}
		}
		// Selected rows skip the hook, so the selection colour always wins.
		Color background = isSelected ? null : getPaintBackground(value);
		setBackground(background != null ? background : isSelected ? list.getSelectionBackground() : list.getBackground());
		return this;
	}
}
