/*
 * Callback fired from TransactionManager.setAntall whenever a category's count is set.
 */
package com.dx.ebillett.models;

/**
 * Told when the number of tickets of a category in the current sale changes.
 */
public interface CategoryChangeListener
{
	void categoryChanged(CategoryChangeEvent event);
}
