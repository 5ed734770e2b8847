/*
 * Callbacks from TransactionManager for a sale completed, the basket reset, or the last sale
 * rolled back.
 */
package com.dx.ebillett.models;

/**
 * Told by TransactionManager when the current sale is completed or reset, and when the last sale
 * is rolled back.
 */
public interface TransactionListener
{
	void transactionCompleted();

	void transactionReset();

	void lastTransactionRolledBack();
}
