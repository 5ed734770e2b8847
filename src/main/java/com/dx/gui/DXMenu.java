/*
 * JMenu with a constructor that also sets a mnemonic.
 */
package com.dx.gui;

import javax.swing.JMenu;

public class DXMenu extends JMenu {
	public DXMenu(String name) {
		super(name);
	}

	public DXMenu(String name, char mnemonic) {
		super(name);
		setMnemonic(mnemonic);
	}
}
