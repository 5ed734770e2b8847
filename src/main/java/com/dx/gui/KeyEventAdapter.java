/*
 * Gives every KeyEventHandler method a default that returns false, so each key event passes on
 * unconsumed unless a subclass overrides the method for it.
 */
package com.dx.gui;

import java.awt.event.KeyEvent;

/**
 * KeyEventHandler that consumes nothing; subclasses override the events they handle.
 */
public abstract class KeyEventAdapter implements KeyEventHandler {
	public boolean keyPressed(KeyEvent e) {
		return false;
	}

	public boolean keyReleased(KeyEvent e) {
		return false;
	}

	public boolean keyTyped(KeyEvent e) {
		return false;
	}
}
