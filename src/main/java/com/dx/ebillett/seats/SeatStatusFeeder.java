/*
 * Lets a seat drawing ask a single supplier for the status of each seat.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;

/**
 * Gives the status a seat is drawn with.
 */
public interface SeatStatusFeeder
{
	SeatStatus getSeatStatus(Seat seat);
}
