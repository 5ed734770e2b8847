/*
 * Browser for Resource reference data, wiring a ResourceEditor and a ResourceTableModel into
 * ReferenceDataBrowser; construction can fail with DatabaseException.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.efestival.model.Resource;

/** Grunndata > Ressurser: the partner's resources with their group and supplier. */
public class ResourceBrowser extends ReferenceDataBrowser<Resource> {
	public ResourceBrowser() throws DatabaseException {
		super(Resource.class, new ResourceEditor(), new ResourceTableModel());
	}
}
