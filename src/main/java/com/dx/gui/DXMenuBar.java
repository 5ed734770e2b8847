/*
 * JMenuBar subtype that adds no behaviour.
 */
package com.dx.gui;

import javax.swing.JMenuBar;

public class DXMenuBar extends JMenuBar {
}
