/*
 * Creates a batch of printable tickets by calling create on each RemoteTicketValues in list order,
 * treating the batch as all-or-nothing. If any create throws, the tickets already made that are
 * TicketVar instances are deleted again, and the failure is rethrown as a DatabaseException.
 * Printables of other types are not deleted.
 */
package com.dx.ebillett.server;

import com.dx.db.DatabaseException;
import com.dx.ebillett.models.RemoteTicketValues;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.Printable;

import java.util.ArrayList;
import java.util.List;

public class RemoteTransactionManagerImpl implements RemoteTransactionManager
{
	/**
	 * Oppretter billetter.
	 */

	public List<Printable> createTickets(List<RemoteTicketValues> values) throws DatabaseException
	{
		ArrayList<Printable> tickets = new ArrayList<Printable>();

		try
		{
			for(int i = 0; i < values.size(); i++)
			{
				RemoteTicketValues ticketValues = values.get(i);
				Printable ticket = ticketValues.create();

				tickets.add(ticket);
			}
		}
		catch(Exception ex)
		{
			// Roll back the tickets created so far
			for(int i = 0; i < tickets.size(); i++)
			{
				try
				{
					Printable p = tickets.get(i);
					TicketVar ticket = null;

					if(p instanceof TicketVar)
						ticket = (TicketVar)p;

					if(ticket != null)
						ticket.delete();
				}
				catch(DatabaseException ex2)
				{
					// The first failed delete stops the rollback, and that failure is thrown
					// instead of the original one, so later tickets stay in place.
					throw new DatabaseException(ex2.getMessage() + ": Ikke alle billetter ble slettet", ex2);
				}
			}

			// The original exception is wrapped only after every delete has succeeded.
			throw new DatabaseException(ex);
		}

		return tickets;
	}
}
