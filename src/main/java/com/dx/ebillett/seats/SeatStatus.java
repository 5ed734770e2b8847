/*
 * SeatRenderer uses these values to pick colours, and SectionGUI2 uses them to decide which seats
 * a pick may toggle.
 */
package com.dx.ebillett.seats;

/**
 * State of a seat for a show. Stored in sete_salg and sete_log through SoldSeat.mapStatus;
 * SELECTED and UNDER_SALE exist only on screen (a seat in this basket, or in another's sale).
 */
public enum SeatStatus {
	AVAILABLE, RESERVED, LOCKED, SOLD, REMOVED, SELECTED, UNDER_SALE
}
