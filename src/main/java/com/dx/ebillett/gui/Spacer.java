/*
 * Passes width and height straight to com.dx.gui.Spacer.
 */
package com.dx.ebillett.gui;

/**
 * Empty filler of a fixed size (com.dx.gui.Spacer).
 */
public class Spacer extends com.dx.gui.Spacer
{
	public Spacer(int width, int height)
	{
		super(width, height);
	}
}
