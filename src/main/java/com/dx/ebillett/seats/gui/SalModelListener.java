/*
 * A callback interface for seat status changes reported by SalModel, one call per show.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

/**
 * Told when seats of a show changed status in SalModel.
 */
public interface SalModelListener
{
	void seatsChanged(Show show, java.util.List<Seat> seats);
}
