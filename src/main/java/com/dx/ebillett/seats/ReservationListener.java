/*
 * Callback that receives each newly made reservation.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Reservation;

/**
 * Told when a reservation has been made (ReservationUtil.setLastReservation).
 */
public interface ReservationListener
{
	void newReservation(Reservation reservation);
}
