/*
 * Search panel over ResourceGroup rows, built with the same editor and table model as
 * ResourceGroupBrowser, so a group can be found or created in one place.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.efestival.model.ResourceGroup;

/** Picks a resource group, or makes a new one, for the resource editor. */
public class SearchResourceGroup extends ReferenceDataSearchPanel<ResourceGroup> {
	public SearchResourceGroup() throws DatabaseException {
		super(ResourceGroup.class, new ResourceGroupEditor(), new ResourceGroupTableModel());
	}
}
