/*
 * Pairs a show with one of its sections for the seat map. getAll looks the seats up in
 * SectionInternalModel on every call and returns a new list, so adding or removing entries leaves
 * the stored list alone while the Seat objects themselves are shared. getSection and
 * getCurrentSection return the same section.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The section of a show that the seat map shows (SectionGUI). Either may be null: then it has no
 * seats.
 */
public class SectionModel
{
	private final Show show;
	private final Section section;

	public SectionModel(Show show, Section section)
	{
		this.show = show;
		this.section = section;
	}

	/** The seats of the section. */
	public List<Seat> getAll()
	{
		// Only the section decides the seats; the show plays no part in the lookup.
		List<Seat> seats = section == null ? null : SectionInternalModel.getInstance().getSeats(section);
		// A null lookup result, like a null section, gives an empty list instead of null.
		return seats == null ? new ArrayList<Seat>() : new ArrayList<Seat>(seats);
	}

	public Section getSection()
	{
		return section;
	}

	public Section getCurrentSection()
	{
		return section;
	}

	public Show getShow()
	{
		return show;
	}
}
