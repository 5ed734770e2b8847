/*
 * Holds the selected seats in a list and notifies every listener whenever setSeats replaces the
 * list, even when the new selection equals the old one.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Seat;

import java.util.ArrayList;
import java.util.List;

/** The seats selected in a SectionEditor; listeners get every new selection. */
public class SeatSelectionModel
{
	private final ArrayList<SeatSelectionListener> listeners = new ArrayList<SeatSelectionListener>();
	private final ArrayList<Seat> selected = new ArrayList<Seat>();

	public void addSeatSelectionListener(SeatSelectionListener listener)
	{
		listeners.add(listener);
	}

	public void removeSeatSelectionListener(SeatSelectionListener listener)
	{
		listeners.remove(listener);
	}

	public List<Seat> getSelectedSeats()
	{
		// This returns the live list, not a copy, so callers that change a selection copy it
		// first, as SectionEditor does.
		return selected;
	}

	/** Replaces the selection (null clears it) and tells the listeners. */
	public void setSeats(List<Seat> seats)
	{
		selected.clear();
		if (seats != null)
		{
			// Duplicates in the given list are kept as they are.
			selected.addAll(seats);
		}
		// The loop runs over a copy of the listeners, so a listener can add or remove listeners
		// while being notified; each listener gets its own copy of the selection.
		for (SeatSelectionListener listener : new ArrayList<SeatSelectionListener>(listeners))
		{
			listener.valueChanged(new ArrayList<Seat>(selected));
		}
	}

	public boolean isSelected(Seat seat)
	{
		// A linear scan that matches by equals.
		return selected.contains(seat);
	}
}
