package com.dx.ebillett.models;

import java.util.ArrayList;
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

	private static TransactionManager instance;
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
		CategoryChangeEvent event = new CategoryChangeEvent(category);
		for (CategoryChangeListener listener : new ArrayList<CategoryChangeListener>(categoryChangeListeners))
			listener.categoryChanged(event);
	}

	public int getAntall(Category category)
	{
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

	/** Empties the sale. */
	public void transactionReset()
	{
		synchronized (counts)
		{
			counts.clear();
		}
		for (TransactionListener listener : new ArrayList<TransactionListener>(transactionListeners))
			listener.transactionReset();
	}
}
