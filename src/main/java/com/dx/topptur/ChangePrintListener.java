/*
 * Receives the new on or off state of klippekort printing.
 */
package com.dx.topptur;

/**
 * Told when "Skriv klippekort" (ChangePrintAction) is switched on or off.
 */
public interface ChangePrintListener
{
	void printingChanged(boolean printKlippekort);
}
