/*
 * Texts that a combo model offers DXComboRenderer for the null entry.
 */
package com.dx.gui;

/**
 * Implemented by combo models that describe themselves to DXComboBox. While nothing is selected
 * the combo shows the show-all text, or the combo name when there is none.
 */
public interface DXComboModel {
	String getComboName();

	String getShowAllText();
}
