/*
 * JTabbedPane subtype that adds no behaviour.
 */
package com.dx.gui;

import javax.swing.JTabbedPane;

public class DXTabbedPane extends JTabbedPane {
}
