/*
 * Lets a list value supply the icon and text a renderer shows for it.
 */
package com.dx.gui;

import javax.swing.ImageIcon;

/**
 * A list element that gives DXListRenderer its own icon and text.
 */
public interface ListRendererElement {
	ImageIcon getRendererIcon();

	String getRendererText();
}
