/*
 * Event whose source is the Category whose sale count changed; TransactionManager.setAntall fires
 * it.
 */
package com.dx.ebillett.models;

import java.util.EventObject;

/**
 * The source is the Category whose count in the current sale changed.
 */
public class CategoryChangeEvent extends EventObject
{
	public CategoryChangeEvent(Category category)
	{
		super(category);
	}
}
