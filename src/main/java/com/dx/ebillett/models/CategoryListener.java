/*
 * Callbacks for a category of a given show being added, changed or removed.
 */
package com.dx.ebillett.models;

public interface CategoryListener
{
	void categoryAdded(Show show, Category category);

	void categoryChanged(Show show, Category category);

	void categoryRemoved(Show show, Category category);
}
