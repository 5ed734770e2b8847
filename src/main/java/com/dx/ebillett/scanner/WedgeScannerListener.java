/*
 * Callback a HIDScanner's registered listeners implement to receive each id read.
 */
package com.dx.ebillett.scanner;

/**
 * Told the id read by a keyboard-wedge device (barcode, card number).
 */
public interface WedgeScannerListener
{
	void scan(String id);
}
