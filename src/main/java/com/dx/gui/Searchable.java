/*
 * Target of SpeedSearch: it takes the collected text and supplies the component to search in.
 */
package com.dx.gui;

import java.awt.Component;

/**
 * Something SpeedSearch can search in as the user types.
 */
public interface Searchable
{
	void search(String text);

	Component getComponent();
}
