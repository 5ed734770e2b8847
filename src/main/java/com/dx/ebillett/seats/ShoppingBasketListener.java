/*
 * A callback interface through which basket changes reach their observers, one call per change
 * carrying the show and the seats affected.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

import java.util.List;

/**
 * Told when the basket changes: the show concerned and the seats that came or went (empty for
 * changes without seats, such as an emptied basket or an unseated row).
 */
public interface ShoppingBasketListener
{
	void shoppingBasketChanged(Show show, List<Seat> seats);
}
