/*
 * A callback interface for completion and undo of the basket's sale.
 */
package com.dx.ebillett.seats;

/**
 * Told when the basket's sale is completed (with its total) and when the last sale is undone.
 */
public interface TransactionListener
{
	void transactionCompleted(int total);

	void transactionRolledBack();
}
