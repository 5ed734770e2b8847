/*
 * Called for each source item; true keeps the item in the filtered model.
 */
package com.dx.gui;

/**
 * Decides which rows of the source model a DXFilteredComboModel shows.
 */
public interface ComboFilter {
	boolean accept(DXFilteredComboModel source, Object object);
}
