/*
 * Browser for ResourceGroup reference data, pairing a ResourceGroupEditor with a
 * ResourceGroupTableModel in ReferenceDataBrowser.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.efestival.model.ResourceGroup;

/** Grunndata > Ressursgrupper. */
public class ResourceGroupBrowser extends ReferenceDataBrowser<ResourceGroup> {
	public ResourceGroupBrowser() throws DatabaseException {
		super(ResourceGroup.class, new ResourceGroupEditor(), new ResourceGroupTableModel());
	}
}
