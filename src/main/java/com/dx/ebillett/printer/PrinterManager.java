/*
 * Keeps a single LPPrinter for the whole process behind a lazily created singleton. Code that
 * prints fetches it through getPrinter and passes any failure to createErrorMessage for the user
 * text. The static initialize opens the connection but only logs a failure, so the printer may
 * still be closed after it returns.
 */
package com.dx.ebillett.printer;

import com.dx.common.Logger;

/**
 * Owns the ticket printer of this machine: the serial printer on the port of the setting
 * "printer-port".
 */
public class PrinterManager
{
	private static PrinterManager instance;
	/**
	 * Created once, together with the singleton, and never replaced, so every caller shares the
	 * same connection.
	 */
	private final Printer printer = new LPPrinter();

	private PrinterManager()
	{
	}

	/**
	 * Synchronized, so two threads asking at the same time cannot create two managers, each with
	 * its own printer connection.
	 */
	public static synchronized PrinterManager getInstance()
	{
		if (instance == null)
			instance = new PrinterManager();
		return instance;
	}

	/**
	 * Opens the printer (at login, and at the start of the programs that print). A printer that
	 * cannot be opened does not stop the program: it is logged, and the next print tries again.
	 */
	public static void initialize()
	{
		try
		{
			getInstance().printer.initialize();
		} catch (Exception e)
		{
			Logger.log(Logger.LogType.WARN, "Skriveren er ikke klar: %s", getInstance().createErrorMessage(e));
		}
	}

	public Printer getPrinter()
	{
		return printer;
	}

	/** The text to show the user for a failed print. */
	public String createErrorMessage(Exception e)
	{
		// Failures that are not PrintExceptions show their own message, or their toString when the
		// message is null.
		if (!(e instanceof PrintException))
			return e.getMessage() != null ? e.getMessage() : e.toString();
		PrintException pe = (PrintException) e;
		String message;
		switch (pe.getErrorCode())
		{
			case 7:
				message = "Tomt for papir i skriveren.";
				break;
			case 11:
				message = "Lokket p\u00e5 skriveren er \u00e5pent.";
				break;
			case 300:
				message = "Fikk ikke svar fra skriveren. Sjekk at den er koblet til og riktig port er valgt.";
				break;
			default:
				// Code 301 (an unreadable reply) has no case of its own and ends here, as does any
				// other code.
				message = "Ukjent feil fra skriveren: " + pe.getErrorCode() + ".";
		}
		return message + " " + pe.getNotPrinted() + " billett(er) ble ikke skrevet ut.";
	}
}
