/*
 * Each callback names the section and the one seat concerned; SectionEditor registers its
 * SectionModel as one of these listeners.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;

/**
 * Told by SectionInternalModel when a seat of a loaded section is added, removed or changed.
 */
public interface SeatListener
{
	void seatAdded(Section section, Seat seat);

	void seatRemoved(Section section, Seat seat);

	void seatChanged(Section section, Seat seat);
}
