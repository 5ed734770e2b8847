/*
 * Declares the single hook through which a master component is offered a descendant's key event.
 */
package com.dx.gui;

import java.awt.event.KeyEvent;

/**
 * A component that gets the key events of its descendants before their own bindings; returning
 * true consumes the event.
 */
public interface KeyEventMaster {
	boolean processEvent(KeyEvent e);
}
