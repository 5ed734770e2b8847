/*
 * Three callbacks, each carrying a SeatEvent, one for each kind of seat change in a section.
 */
package com.dx.ebillett.seattool;

/** Told by SectionModel when seats of its section are added, removed or changed. */
public interface SectionModelListener
{
	void seatsAdded(SeatEvent event);

	void seatsRemoved(SeatEvent event);

	void seatsChanged(SeatEvent event);
}
