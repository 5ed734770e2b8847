/*
 * Event object whose source is the component that fired it; the chosen partner it carries may be
 * null.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.models.Partner;

import java.util.EventObject;

/**
 * The organiser chosen in a PartnerCombo (null when none is).
 */
public class PartnerSelectionEvent extends EventObject
{
	private final Partner partner;

	public PartnerSelectionEvent(Object source, Partner partner)
	{
		super(source);
		this.partner = partner;
	}

	public Partner getPartner()
	{
		return partner;
	}
}
