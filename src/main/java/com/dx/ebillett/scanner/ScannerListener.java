/*
 * ScannerExport calls these from its own thread: status for each step, message on failure,
 * finished on success.
 */
package com.dx.ebillett.scanner;

/**
 * Follows an export to the handheld scanner: its state, messages to show (JOptionPane message
 * types) and the end.
 */
public interface ScannerListener
{
	void status(String status);

	void message(String message, int type);

	void finished(String message);
}
