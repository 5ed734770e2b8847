/*
 * Contract for choosing a block of side-by-side seats in one row of a show; ShoppingBasket calls
 * it per row, in priority order, until one returns seats.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Show;

import java.util.List;

/**
 * Picks number adjacent seats in a seat group (a row) of a show. Seats in origSelected count as
 * free (they are the caller's own), seats in skip never do. Returns null when the row has no room.
 */
public interface SelectionPolicy
{
	/**
	 * ShoppingBasket always passes startPosition 0 and allowSingleSeats false, and moves on to the
	 * next row when this returns null.
	 */
	List<Seat> tryToSelect(Show show, int number, SeatGroup group, int startPosition, List<Seat> origSelected, List<Seat> skip, boolean allowSingleSeats);
}
