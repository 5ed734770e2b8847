/*
 * Stand-in: the Windows look and feel's desktop manager, absent from Linux JDKs.
 * Swing's DefaultDesktopManager does its work here.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.DefaultDesktopManager;

/**
 * With an empty body, DefaultDesktopManager's behaviour applies unchanged. The JDK's Windows class
 * overrides activateFrame so that a maximized frame's state passes to the frame being activated.
 */
public class WindowsDesktopManager extends DefaultDesktopManager {
}
