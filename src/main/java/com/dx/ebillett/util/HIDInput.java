/*
 * Three checks made for each key event: whether it begins the start sequence, whether it is still
 * inside that sequence, and whether it ends the read. Keys between the start and end sequences are
 * the read itself.
 */
package com.dx.ebillett.util;

import java.awt.event.KeyEvent;

/**
 * The key sequences that mark the start and end of a read from a keyboard-wedge device (barcode
 * scanner, card reader). DXKeyboardManager asks each input about every key.
 */
public interface HIDInput
{
	boolean isStartBarcode(KeyEvent event);

	/** Whether the key still belongs to the start sequence (and is not part of the read). */
	boolean stillInStartBarcode(KeyEvent event);

	boolean isEndBarcode(KeyEvent event);
}
