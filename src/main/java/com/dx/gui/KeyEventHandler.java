/*
 * Declares the three key callbacks a handler receives; each returns whether it consumed the event.
 */
package com.dx.gui;

import java.awt.event.KeyEvent;

/**
 * Offered key events by a KeyEventMaster; returning true consumes the event.
 */
public interface KeyEventHandler {
	boolean keyPressed(KeyEvent e);

	boolean keyReleased(KeyEvent e);

	boolean keyTyped(KeyEvent e);
}
