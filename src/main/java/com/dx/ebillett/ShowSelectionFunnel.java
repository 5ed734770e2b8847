/*
 * A process-wide relay: each listener added to the single instance is called, in adding order,
 * with the source and show passed to showSelected.
 */
package com.dx.ebillett;

import com.dx.ebillett.models.Show;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the show chosen in one part of the seated client on to every other part that follows it.
 */
public class ShowSelectionFunnel
{
	private static ShowSelectionFunnel instance;
	private final List<ShowSelectionListener> listeners = new ArrayList<ShowSelectionListener>();

	public static synchronized ShowSelectionFunnel getInstance()
	{
		if (instance == null)
			instance = new ShowSelectionFunnel();
		return instance;
	}

	public void addShowSelectionListener(ShowSelectionListener listener)
	{
		listeners.add(listener);
	}

	public void showSelected(Object source, Show show)
	{
		// Iterating a copy lets a listener add listeners during the call; those take part only
		// from the next selection on.
		for (ShowSelectionListener listener : new ArrayList<ShowSelectionListener>(listeners))
			listener.showSelected(source, show);
	}
}
