/*
 * Loads ticketing models (sections, seats, seat groups, shows, Sal and SalVersjon rows) from the
 * database, each method running one query through DataObject.load with bound ? parameters.
 * Single-object loaders return the first row, or null when nothing matches. A loaded Show is the
 * starting point for the Sal, SalVersjon and section loaders, because its getSalID value links it
 * to those rows.
 */
package com.dx.ebillett.web;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;

import java.sql.SQLException;
import java.util.List;

/**
 * Helper class clients may use to retrieve data.
 * 
 */
public class DataLoader {

	public static Section loadSection(long sectionID) throws DatabaseException {
		List<Section> sections = DataObject.load(Section.class, "select * from Seksjon where id = ?", new Object [] {sectionID});
		if (sections != null && sections.size() != 0)
			return sections.get(0);
		else
			return null;
	}

	public static List<Seat> loadSeats(Section section) throws DatabaseException {
		return DataObject.load(Seat.class, "select * from Sete where seksjon_id = ?", new Object [] {section.getId()});
	}

	public static Show loadShow(long showID) throws DatabaseException {
		// The left join keeps a show that has no ixshow_sale row; a show with several sale rows
		// yields several rows, and only the first is returned.
		List<Show> shows = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.frs_id = ?", new Object[] { showID });

		if (shows != null && shows.size() != 0)
			return shows.get(0);
		else
			return null;
	}

	public static List<SeatGroup> loadGroups(Section section) throws DatabaseException {
		return DataObject.load(SeatGroup.class, "select * from Seatgroup where id in (select distinct group_id from Sete where seksjon_id = ?) order by move_priority", new Object[] { section.getId() });
	}

	public static List<Seat> loadSeats(Show show, SeatGroup group) throws DatabaseException {
		// Seats are matched through this show's sete_salg rows, so a seat with no row for the show
		// is left out and one with several rows appears more than once; the order is by number,
		// then status.
		return DataObject.load(Seat.class, "select Sete.* from Sete, sete_salg where group_id = ? and show_id = ? and Sete.id = sete_salg.sete_id order by number, status", new Object[] { group.getId(), show.getShowID() });
	}

	public static Sal loadSal(Show show) throws DatabaseException {
		// getSalID is bound here as a salversjon id and followed through salversjon.sal_id to the
		// Sal row, while loadSalVersjon and loadSections(Show) use the same value directly.
		List<Sal> saler = DataObject.load(Sal.class, "select Sal.* from Sal, salversjon where salversjon.id = ? and salversjon.sal_id = Sal.id", new Object[] { show.getSalID() });

		if (saler != null && saler.size() != 0)
			return saler.get(0);
		else
			return null;
	}

	public static SalVersjon loadSalVersjon(Show show) throws DatabaseException {
		List<SalVersjon> saler = DataObject.load(SalVersjon.class, "select * from salversjon where id = ?", new Object[] { show.getSalID() });

		if (saler != null && saler.size() != 0)
			return saler.get(0);
		else
			return null;
	}

	public static boolean hasMultipleSections(SalVersjon sal) throws DatabaseException, SQLException {
		return Database.count("select count(*) from Seksjon where sal_versjon_id = ?", new Object[] { sal.getId() }) > 1;
	}

	public static SeatGroup loadGroup(List<Seat> lockedSeats) throws DatabaseException {
		// Only the first seat decides the group; the rest of the list is not checked.
		if (lockedSeats == null || lockedSeats.size() == 0)
			return null;
		else
			return loadGroup(lockedSeats.get(0));
	}

	public static SeatGroup loadGroup(Seat start) throws DatabaseException {
		List<SeatGroup> groups = DataObject.load(SeatGroup.class, "select * from Seatgroup where id = ?", new Object[] { start.getGroupID() });
		if (groups != null && groups.size() != 0)
			return groups.get(0);
		else
			return null;
	}

	public static List<Section> loadSections(Show show) throws DatabaseException {
		return DataObject.load(Section.class, "select * from Seksjon  where sal_versjon_id = ?", new Object[] { show.getSalID() });
	}

	public static List<Section> loadSections(Long showID) throws DatabaseException {
		return DataObject.load(Section.class, "select * from Seksjon where sal_versjon_id = (select salversjon_id from ixshow where frs_id = ?)", new Object[] { showID });
	}

	public static List<Seat> loadSeats(String prevlock) throws DatabaseException {
		// Expects comma-separated numeric ids with the spaces around each trimmed, e.g. "12, 40"
		// gives 12 and 40; an empty or non-numeric part makes Long.valueOf throw
		// NumberFormatException.
		String[] parts = prevlock.split(",");
		Object[] ids = new Object[parts.length];
		// One ? is added per id so the values are bound rather than written into the SQL; two ids
		// give select * from Sete where id in (?,?).
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			ids[i] = Long.valueOf(parts[i].trim());
			if (i > 0)
				placeholders.append(',');
			placeholders.append('?');
		}
		return DataObject.load(Seat.class, String.format("select * from Sete where id in (%s)", placeholders), ids);
	}

}
