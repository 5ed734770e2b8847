/*
 * Vertical JSeparator whose preferred size is 6 pixels wide by 20 high.
 */
package com.dx.ebillett.gui;

import java.awt.Dimension;

import javax.swing.JSeparator;

/**
 * A vertical line between groups of toolbar items.
 */
public class Separator extends JSeparator
{
	public Separator()
	{
		super(VERTICAL);
		setPreferredSize(new Dimension(6, 20));
	}
}
