/*
 * Callers start a purchase or an administration and then poll dxPosGetCompleted for its state. The
 * two init getters report whether terminal start-up has ended and with what error.
 */
package com.dx.ebillett.seats;

/**
 * The card terminal (DXPos) as DXPosLib hands it out. Amounts are in øre. A purchase or an
 * administration runs in the terminal; dxPosGetCompleted is polled for its state: 1 busy,
 * 4 busy and a signature receipt is ready, 9 failed, 10 done, 11 cancelled.
 */
public interface DXPosInterface
{
	int dxPosGetInitFinished();

	int dxPosGetInitError();

	/**
	 * Amounts are whole øre, so 150 kr is passed as 15000.
	 */
	void dxPosPurchase(int amount, int vat, int cashback, String reference, int mode);

	int dxPosGetCompleted();

	/** Starts an administrative operation, 3 being the reconciliation of the day. */
	void dxPosAdministration(int operation);

	void dxPosCancel() throws DXPosException;
}
