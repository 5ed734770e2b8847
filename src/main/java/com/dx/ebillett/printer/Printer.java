package com.dx.ebillett.printer;

import java.util.List;

/**
 * A ticket printer.
 */
public interface Printer
{
	/** Prints the tickets in order; a PrintException tells how many were not printed. */
	void print(List<? extends Printable> tickets) throws Exception;

	/** Opens the connection to the printer; does nothing when it is open. */
	void initialize() throws Exception;

	/** Stops the tickets the printer has not printed yet. */
	void cancel();

	/** Closes the connection; the next print opens it again. */
	void close();
}
