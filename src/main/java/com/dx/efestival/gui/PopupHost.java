/*
 * A single-method interface, so a lambda can serve as a host.
 */
package com.dx.efestival.gui;

/**
 * Told which DXPopup it shows (null when it closes).
 */
public interface PopupHost {
	void setPopup(DXPopup popup);
}
