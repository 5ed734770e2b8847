/*
 * Passes null to SearchEbreceipt's constructor and adds nothing else.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.seats.SearchEbreceipt;

/**
 * The e-ticket search (SearchEbreceipt) over all shows, as Backend opens it.
 */
public class SearchEbillettDialog extends SearchEbreceipt
{
	public SearchEbillettDialog()
	{
		super(null);
	}
}
