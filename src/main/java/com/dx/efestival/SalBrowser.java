/*
 * Reference-data browser for Sal objects, built from a SalBrowserEditor and a SalBrowserModel
 * handed to ReferenceDataBrowser.
 */
package com.dx.efestival;

import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Sal;
import com.dx.efestival.gui.ReferenceDataBrowser;

/**
 * Grunndata > Saler/lokasjoner: the partner's halls and locations.
 */
public class SalBrowser extends ReferenceDataBrowser<Sal> {
	public SalBrowser() throws DatabaseException {
		super(Sal.class, new SalBrowserEditor(), new SalBrowserModel());
	}
}
