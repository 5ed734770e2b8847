/*
 * Carries an event source and the seats it concerns; the list is kept as given, not copied.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Seat;

import java.util.EventObject;
import java.util.List;

/** The seats a SectionModel event concerns. */
public class SeatEvent extends EventObject
{
	private final List<Seat> seats;

	public SeatEvent(Object source, List<Seat> seats)
	{
		super(source);
		this.seats = seats;
	}

	public List<Seat> getSeats()
	{
		return seats;
	}
}
