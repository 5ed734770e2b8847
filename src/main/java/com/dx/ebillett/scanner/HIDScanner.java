/*
 * Declares a keyboard-wedge device. getInputs supplies the start and end sequences to watch for,
 * scan receives an id once it is read, and the listener methods manage who hears of it.
 */
package com.dx.ebillett.scanner;

import com.dx.ebillett.util.HIDInput;

import java.util.List;

/**
 * A keyboard-wedge device (barcode scanner, card reader): DXKeyboardManager catches the keys
 * between one of its inputs' start and end sequences and hands the read id to scan.
 */
public interface HIDScanner
{
	List<HIDInput> getInputs();

	void scan(String id);

	void addWedgeScannerListener(WedgeScannerListener listener);

	void removeWedgeScannerListener(WedgeScannerListener listener);
}
