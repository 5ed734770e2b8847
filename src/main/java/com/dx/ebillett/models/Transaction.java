/*
 * Holds one unnumbered sale, built from its own copy of the basket counts so later basket edits do
 * not change it. checkAvailability asks, show by show, whether the counts can still be sold.
 * commit takes payment for the total and creates one unseated ticket per counted seat, raising
 * each show's sold count. The rollback methods refund, delete and un-count tickets, the last ones
 * first.
 */
package com.dx.ebillett.models;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.ShoppingBasket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sale of the unnumbered client (TransactionManager): the counts per show and category taken
 * when it was made, and after commit its eb_transaksjoner row and tickets.
 */
public class Transaction
{
	/**
	 * Holds the copy made by copy(); it is never changed after construction.
	 */
	private final Map<Show, Map<Category, Integer>> counts;
	/**
	 * Kept in creation order, which is what lets rollback(int) take the last tickets.
	 */
	private final List<TicketVar> tickets = new ArrayList<TicketVar>();
	private SaleTransaction saleTransaction;

	Transaction(Map<Show, Map<Category, Integer>> counts)
	{
		this.counts = counts;
	}

	/** A message per show without enough free tickets, or null when all can be sold. */
	public List<String> checkAvailability() throws DatabaseException
	{
		ArrayList<String> messages = new ArrayList<String>();
		for (Show show : counts.keySet())
		{
			// A false answer from verifyAntall adds a message naming the show's title.
			if (!ShoppingBasket.verifyAntall(show, count(show)))
			{
				messages.add(String.format("Det er ikke nok ledige billetter igjen p\u00e5 %s", show.getTittel()));
			}
		}
		// Returns null, not an empty list, when every show passes.
		return messages.isEmpty() ? null : messages;
	}

	private int count(Show show)
	{
		int n = 0;
		// Only called with keys of counts, so the inner map is always there.
		for (int antall : counts.get(show).values())
		{
			n += antall;
		}
		return n;
	}

	/**
	 * Pays the sale with the current payment method and writes its tickets and counts. A payment
	 * called off throws, and nothing is sold.
	 */
	public List<TicketVar> commit() throws Exception
	{
		// Total tickets across shows, passed to the payment with the total price.
		int number = 0;
		for (Show show : counts.keySet())
		{
			number += count(show);
		}
		saleTransaction = PaymentManager.getInstance().createTransaction(getTotalPrice(), number);
		// A null transaction means the payment was cancelled; the exception is thrown before any
		// ticket is created.
		if (saleTransaction == null)
		{
			throw new Exception("Betalingen ble avbrutt");
		}
		AccessToken token = Connection.getInstance().getAccessToken();
		for (Map.Entry<Show, Map<Category, Integer>> show : counts.entrySet())
		{
			for (Map.Entry<Category, Integer> category : show.getValue().entrySet())
			{
				for (int i = 0; i < category.getValue(); i++)
				{
					// Each ticket is unseated and tied to this sale's payment transaction.
					TicketVar ticket = new TicketVar(show.getKey(), category.getKey(), token.getUserID(), null, null, null, null, null, saleTransaction, null);
					ticket.create(Connection.getInstance().getPartner().getPartnerID(), token.getLocationPos());
					tickets.add(ticket);
				}
			}
			// After all of a show's tickets exist, its sold count rises once by the show's whole
			// count.
			show.getKey().updateSolgtAntall(count(show.getKey()));
		}
		// A copy, so callers cannot alter the list that rollback works on.
		return new ArrayList<TicketVar>(tickets);
	}

	/** Takes the whole sale back. */
	public void rollback() throws DatabaseException
	{
		rollback(tickets.size());
	}

	/** Takes back the last notPrinted tickets (those the printer did not print). */
	public void rollback(int notPrinted) throws DatabaseException
	{
		// With 5 tickets and notPrinted 2, the slice is 3 to 5, the last two; a notPrinted above 5
		// is clamped to 0 to 5, all of them; notPrinted 0 gives an empty slice and returns at
		// once.
		List<TicketVar> back = new ArrayList<TicketVar>(tickets.subList(Math.max(0, tickets.size() - notPrinted), tickets.size()));
		if (back.isEmpty())
		{
			return;
		}
		try
		{
			// A DatabaseException stops the rollback before any ticket is deleted; any other
			// refund failure is shown to the user, and the tickets are still deleted.
			PaymentManager.getInstance().refundTransaction(back);
		}
		catch (DatabaseException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			GuiUtil.showError(e);
		}
		for (TicketVar ticket : back)
		{
			ticket.delete();
			// Uses the model's Show so the in-memory sold count drops by one per deleted ticket; a
			// show the model lacks is skipped.
			Show show = InternalModel.getInstance().getShow(ticket.getShowID());
			if (show != null)
			{
				show.updateSolgtAntall(-1);
			}
		}
		// Removed, so a later rollback does not take the same tickets back again.
		tickets.removeAll(back);
	}

	public List<TicketVar> getTickets()
	{
		return new ArrayList<TicketVar>(tickets);
	}

	public Collection<Show> getShows()
	{
		return new ArrayList<Show>(counts.keySet());
	}

	public List<Category> getCategories(Show show)
	{
		Map<Category, Integer> categories = counts.get(show);
		return categories == null ? new ArrayList<Category>() : new ArrayList<Category>(categories.keySet());
	}

	public double getTotalPrice()
	{
		double total = 0;
		for (Map<Category, Integer> categories : counts.values())
		{
			for (Map.Entry<Category, Integer> entry : categories.entrySet())
			{
				// Price times count, e.g. 2 at 100.0 plus 1 at 50.0 gives 250.0.
				total += entry.getKey().getPrice() * entry.getValue();
			}
		}
		return total;
	}

	/**
	 * Keeps the order of shows and of categories; the inner maps are new while Show and Category
	 * objects are shared, so later basket edits do not reach the copy.
	 */
	static Map<Show, Map<Category, Integer>> copy(Map<Show, Map<Category, Integer>> counts)
	{
		LinkedHashMap<Show, Map<Category, Integer>> copy = new LinkedHashMap<Show, Map<Category, Integer>>();
		for (Map.Entry<Show, Map<Category, Integer>> entry : counts.entrySet())
		{
			copy.put(entry.getKey(), new LinkedHashMap<Category, Integer>(entry.getValue()));
		}
		return copy;
	}
}
