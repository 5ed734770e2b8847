/*
 * SeatSelectionModel passes each listener its own copy of the new selection, so the listener can
 * keep or change that list.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Seat;

import java.util.List;

/** Told by SeatSelectionModel when the seats selected in the editor change. */
public interface SeatSelectionListener
{
	void valueChanged(List<Seat> newSelection);
}
