/*
 * Carries a failed print's printer error code and the count of tickets left unprinted, both fixed
 * at construction; PrinterManager.createErrorMessage turns them into the text the user sees.
 */
package com.dx.ebillett.printer;

/**
 * A print that failed. The error code is the printer's (7 paper, 11 lid open) or 300 (no reply)
 * or 301 (reply could not be read); notPrinted counts the tickets of the job not printed.
 */
public class PrintException extends Exception
{
	private final int errorCode;
	private final int notPrinted;

	public PrintException(int errorCode, int notPrinted)
	{
		// The exception message names only the code; the unprinted count is read through
		// getNotPrinted.
		super("Utskrift feilet, feilkode " + errorCode);
		this.errorCode = errorCode;
		this.notPrinted = notPrinted;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public int getNotPrinted()
	{
		return notPrinted;
	}
}
