/*
 * Named action base: subclasses implement doIt for a list of tickets, and the name given at
 * construction never changes.
 */
package com.dx.ebillett;

import com.dx.ebillett.models.TicketVar;

import java.util.List;

/**
 * What the button of SoldTicketsDialog does with the tickets picked there (hand them out,
 * let them in).
 */
public abstract class SoldTicketAction
{
	private final String name;

	public SoldTicketAction(String name)
	{
		this.name = name;
	}

	/** The button's text. */
	public String getName()
	{
		return name;
	}

	public abstract void doIt(List<TicketVar> tickets) throws Exception;
}
