/*
 * Keeps the basket of the unnumbered client as per-show, per-category counts, guarded by a lock on
 * the counts map. It tells CategoryChangeListeners when a count is set. It turns the counts into a
 * cached Transaction snapshot, which becomes the last transaction when the sale completes.
 * returnTickets annuls sold tickets: it refunds them per sale, writes reversing rows, frees their
 * seats and lowers sold counts.
 */
package com.dx.ebillett.models;

import com.dx.common.Reference;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.db.SeatTransaction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sale in progress of the unnumbered (category) client: how many tickets of each category of
 * each show the customer takes.
 */
public class TransactionManager
{
	/** Held while a sale or a rollback is carried out. */
	public static final Object mutex = new Object();

	/**
	 * Singleton, created on first getInstance.
	 */
	private static TransactionManager instance;
	/**
	 * LinkedHashMap, so shows and categories keep the order they were first added in.
	 */
	private final Map<Show, Map<Category, Integer>> counts = new LinkedHashMap<Show, Map<Category, Integer>>();
	private final List<TransactionListener> transactionListeners = new ArrayList<TransactionListener>();
	private final List<CategoryChangeListener> categoryChangeListeners = new ArrayList<CategoryChangeListener>();

	public static synchronized TransactionManager getInstance()
	{
		if (instance == null)
			instance = new TransactionManager();
		return instance;
	}

	public void addTransactionListener(TransactionListener listener)
	{
		transactionListeners.add(listener);
	}

	public void addCategoryChangeListener(CategoryChangeListener listener)
	{
		categoryChangeListeners.add(listener);
	}

	/** Sets the number of tickets of the category; 0 takes it out of the sale. */
	public void setAntall(Show show, Category category, int antall)
	{
		synchronized (counts)
		{
			Map<Category, Integer> categories = counts.get(show);
			if (categories == null)
			{
				categories = new LinkedHashMap<Category, Integer>();
				counts.put(show, categories);
			}
			if (antall > 0)
				categories.put(category, antall);
			else
			{
				categories.remove(category);
				if (categories.isEmpty())
					counts.remove(show);
			}
		}
		// Dropping the cached sale makes the next getCurrentTransaction snapshot the new counts.
		currentTransaction = null;
		CategoryChangeEvent event = new CategoryChangeEvent(category);
		// Listeners are copied first, so a listener may add or remove listeners while being told.
		for (CategoryChangeListener listener : new ArrayList<CategoryChangeListener>(categoryChangeListeners))
			listener.categoryChanged(event);
	}

	public int getAntall(Category category)
	{
		// Returns the count under the first show that has the category; 0 when no show has it.
		synchronized (counts)
		{
			for (Map<Category, Integer> categories : counts.values())
				if (categories.containsKey(category))
					return categories.get(category);
			return 0;
		}
	}

	/** The shows with tickets in the sale. */
	public Collection<Show> getShows()
	{
		synchronized (counts)
		{
			return new ArrayList<Show>(counts.keySet());
		}
	}

	/** The categories of the show with tickets in the sale. */
	public List<Category> getCategories(Show show)
	{
		synchronized (counts)
		{
			Map<Category, Integer> categories = counts.get(show);
			return categories == null ? new ArrayList<Category>() : new ArrayList<Category>(categories.keySet());
		}
	}

	public double getTotalPrice()
	{
		double total = 0;
		synchronized (counts)
		{
			for (Map<Category, Integer> categories : counts.values())
				for (Map.Entry<Category, Integer> entry : categories.entrySet())
					total += entry.getKey().getPrice() * entry.getValue();
		}
		return total;
	}

	public int getTotalTickets()
	{
		int total = 0;
		synchronized (counts)
		{
			// Calls getTotalTickets(show), which locks counts again; Java monitors are reentrant,
			// so this does not deadlock.
			for (Show show : counts.keySet())
				total += getTotalTickets(show);
		}
		return total;
	}

	public int getTotalTickets(Show show)
	{
		int total = 0;
		synchronized (counts)
		{
			Map<Category, Integer> categories = counts.get(show);
			if (categories != null)
				for (int antall : categories.values())
					total += antall;
		}
		return total;
	}

	/** Whether a show has more tickets in the sale than it has free. */
	public boolean isOverSold()
	{
		for (Show show : getShows())
			if (getTotalTickets(show) > show.getLedig())
				return true;
		return false;
	}

	/** Whether a category has fewer tickets than its minimum. */
	public boolean isBelowMinimum()
	{
		synchronized (counts)
		{
			for (Map<Category, Integer> categories : counts.values())
				for (Map.Entry<Category, Integer> entry : categories.entrySet())
					if (entry.getValue() < entry.getKey().getMinimum())
						return true;
		}
		return false;
	}

	/**
	 * Cached snapshot that keeps the same Transaction, and its created tickets, between commit and
	 * rollback; cleared whenever the counts change.
	 */
	private Transaction currentTransaction;
	/**
	 * Set when a sale completes and cleared on rollback; other code rolls it back through this
	 * reference.
	 */
	private Transaction lastTransaction;

	/** The sale of the counts now set (the same one until the counts change). */
	public Transaction getCurrentTransaction()
	{
		synchronized (counts)
		{
			if (currentTransaction == null)
				currentTransaction = new Transaction(Transaction.copy(counts));
			return currentTransaction;
		}
	}

	public Transaction getLastTransaction()
	{
		return lastTransaction;
	}

	/** The current sale is done: it becomes the last one, and the counts are emptied. */
	public void transactionCompleted()
	{
		// Set before the listeners run, and the counts are cleared only after them, so listeners
		// still see both the finished sale and its counts.
		lastTransaction = getCurrentTransaction();
		for (TransactionListener listener : new ArrayList<TransactionListener>(transactionListeners))
			listener.transactionCompleted();
		synchronized (counts)
		{
			counts.clear();
			currentTransaction = null;
		}
	}

	public void lastTransactionRolledBack()
	{
		lastTransaction = null;
		for (TransactionListener listener : new ArrayList<TransactionListener>(transactionListeners))
			listener.lastTransactionRolledBack();
	}

	/** Empties the sale. */
	public void transactionReset()
	{
		// Cleared before the listeners are told, so they see an empty basket.
		synchronized (counts)
		{
			counts.clear();
			currentTransaction = null;
		}
		for (TransactionListener listener : new ArrayList<TransactionListener>(transactionListeners))
			listener.transactionReset();
	}
	/**
	 * Both short forms pass false for fromLog; this one also gathers no shows.
	 */
	public List<Long> returnTickets(List<Long> ids, Reference<Boolean> returned) throws DatabaseException
	{
		return returnTickets(ids, false, returned, null);
	}

	public List<Long> returnTickets(List<Long> ids, Reference<Boolean> returned, List<Show> affectedShows) throws DatabaseException
	{
		return returnTickets(ids, false, returned, affectedShows);
	}

	/**
	 * Annuls sold tickets, given by their printed numbers (TicketVar.getBillettID, as every caller
	 * hands them; the flag the ticket and seat logs pass does not change the lookup): each gets
	 * status A and a reversing row (antall -1) under a refund of its sale, its ref_id points at
	 * that row (where the logs read the annulment from), its seat is made free and the show's sold
	 * count goes down. Returns the numbers that could not be annulled (unknown or annulled
	 * already); returned tells whether any was, and the shows concerned are added to
	 * affectedShows when it is given.
	 */
	public List<Long> returnTickets(List<Long> ids, boolean fromLog, Reference<Boolean> returned, List<Show> affectedShows) throws DatabaseException
	{
		ArrayList<Long> failed = new ArrayList<Long>();
		// The whole annulment holds mutex.
		synchronized (mutex)
		{
			Map<Long, List<TicketVar>> bySale = new LinkedHashMap<Long, List<TicketVar>>();
			for (Long id : ids)
			{
				// antall > 0 leaves out reversing rows, so only original sale rows are found.
				List<TicketVar> found = DataObject.load(TicketVar.class, TicketVar.SQL_PREFIX
						+ "and ixshow_tickets.ticket_id = ? and ixshow_tickets.antall > 0", id);
				if (found.isEmpty() || found.get(0).isAnnulled())
				{
					failed.add(id);
					continue;
				}
				TicketVar ticket = found.get(0);
				// Tickets are grouped by sale transaction, in the order their ids are first seen,
				// so each sale is refunded once.
				List<TicketVar> sale = bySale.get(ticket.getTransactionID());
				if (sale == null)
				{
					sale = new ArrayList<TicketVar>();
					bySale.put(ticket.getTransactionID(), sale);
				}
				sale.add(ticket);
			}
			AccessToken token = Connection.getInstance().getAccessToken();
			for (Map.Entry<Long, List<TicketVar>> sale : bySale.entrySet())
			{
				SaleTransaction refund;
				try
				{
					// A sale id of 0 or less gets no refund call, and its reversing rows carry a
					// null refund; any other refund failure is rethrown as a DatabaseException,
					// and groups already handled stay annulled.
					refund = sale.getKey() > 0 ? PaymentManager.getInstance().refundTransaction(sale.getValue()) : null;
				}
				catch (DatabaseException e)
				{
					throw e;
				}
				catch (Exception e)
				{
					throw new DatabaseException(e.getMessage(), e);
				}
				for (TicketVar ticket : sale.getValue())
				{
					TicketVar reversal = new TicketVar(ticket, token.getUserID(), refund);
					reversal.create(Connection.getInstance().getPartner().getPartnerID(), token.getLocationPos());
					// The reversal must be created first, since its id only exists after create.
					ticket.setRefID(reversal.getID());
					ticket.setStatus("A");
					ticket.save();
					if (ticket.getSeatID() > 0)
					{
						try
						{
							// Only a ticket with a seat id above 0 has a seat to free; the Seat is
							// built from that id, with its other three values 0.
							SeatTransaction.lockSeats(Arrays.asList(new Seat(ticket.getSeatID(), 0, 0, 0)), ticket.getShowID(), SeatStatus.AVAILABLE, null, SeatStatus.SOLD);
						}
						catch (SQLException e)
						{
							throw new DatabaseException(e.getMessage(), e);
						}
					}
					// The stored sold count drops by one per ticket; in-memory Show objects are
					// not changed here.
					Database.execute("update ixshow_sale set solgt_antall = solgt_antall - 1 where ixshow_id = ?", ticket.getShowID());
					// When the model is not initialised, no Show is found and affectedShows gets
					// nothing.
					Show show = InternalModel.isInitialized() ? InternalModel.getInstance().getShow(ticket.getShowID()) : null;
					if (affectedShows != null && show != null && !affectedShows.contains(show))
					{
						affectedShows.add(show);
					}
				}
			}
			// True when at least one id was found and not already annulled.
			returned.ref = !bySale.isEmpty();
		}
		return failed;
	}
}
