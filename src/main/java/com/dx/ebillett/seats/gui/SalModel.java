/*
 * Caches a map from seat ID to SeatStatus for each show ID, read from sete_salg when getStatus
 * first asks about that show. getStatus consults the ShoppingBasket before the cache, so this
 * machine's basket overrides database statuses. setStatus writes locally known changes into an
 * already loaded map. reload re-reads from the database and fires only the seats whose status
 * differs. disconnect empties the cache, so statuses are read again on the next request.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.ExceptionHandler;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.Dimension;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The status of every seat of the shows shown so far (sete_salg), loaded when a show is first
 * asked for and again on reload. Seats in this machine's basket are reported as SELECTED (in a
 * selected basket row) or UNDER_SALE; a seat with no sete_salg row is not for sale (REMOVED).
 */
public class SalModel implements ConnectionListener
{
	/**
	 * Assigned by the constructor itself, so any construction, not only getInstance, replaces the
	 * shared instance and registers another connection listener.
	 */
	private static SalModel instance;
	/**
	 * Maps show ID to a map from seat ID to status; the outer map is guarded by synchronizing on
	 * itself.
	 */
	private final Map<Long, Map<Long, SeatStatus>> statuses = new HashMap<Long, Map<Long, SeatStatus>>();
	private final List<SalModelListener> listeners = new ArrayList<SalModelListener>();

	public SalModel()
	{
		instance = this;
		Connection.getInstance().addConnectionListener(this);
	}

	public static synchronized SalModel getInstance()
	{
		if (instance == null)
		{
			new SalModel();
		}
		return instance;
	}

	public static boolean isInitialized()
	{
		return instance != null;
	}

	public void addModelListener(SalModelListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	public SeatStatus getStatus(Show show, Seat seat)
	{
		if (show == null || seat == null)
		{
			return SeatStatus.REMOVED;
		}
		if (ShoppingBasket.isInitialized() && ShoppingBasket.getInstance().contains(show, seat))
		{
			return ShoppingBasket.getInstance().isSelected(show, seat) ? SeatStatus.SELECTED : SeatStatus.UNDER_SALE;
		}
		Map<Long, SeatStatus> map;
		synchronized (statuses)
		{
			map = statuses.get(show.getShowID());
		}
		// A show not yet cached is loaded here on the caller's thread. If loading fails, the error
		// is handled, the seat is reported REMOVED and the show stays uncached, so the next call
		// tries again.
		if (map == null)
		{
			try
			{
				map = load(show);
			}
			catch (DatabaseException e)
			{
				ExceptionHandler.handle(e);
				return SeatStatus.REMOVED;
			}
		}
		SeatStatus status = map.get(seat.getId());
		return status == null ? SeatStatus.REMOVED : status;
	}

	private Map<Long, SeatStatus> load(Show show) throws DatabaseException
	{
		HashMap<Long, SeatStatus> map = new HashMap<Long, SeatStatus>();
		ResultSet rs = Database.query("select sete_id, status from sete_salg where show_id = ?", show.getShowID());
		try
		{
			while (rs.next())
			{
				// Each row's integer status is translated by SoldSeat.mapStatus; if a seat ID
				// appears twice, the last row read wins.
				map.put(rs.getLong(1), SoldSeat.mapStatus(rs.getInt(2)));
			}
		}
		catch (SQLException e)
		{
			throw new DatabaseException(e.getMessage(), e);
		}
		finally
		{
			Database.release(rs);
		}
		synchronized (statuses)
		{
			// The new map replaces any earlier one for the show whole rather than being merged
			// into it.
			statuses.put(show.getShowID(), map);
		}
		return map;
	}

	/**
	 * Records statuses this machine has just written (locking, selling, releasing) and tells the
	 * listeners.
	 */
	public void setStatus(Show show, List<Seat> seats, SeatStatus status)
	{
		synchronized (statuses)
		{
			Map<Long, SeatStatus> map = statuses.get(show.getShowID());
			// Shows never loaded are skipped, since their statuses come fresh from the database on
			// first request; the listeners are told regardless.
			if (map != null)
			{
				for (Seat seat : seats)
				{
					map.put(seat.getId(), status);
				}
			}
		}
		fireSeatsChanged(show, seats);
	}

	/** Tells the listeners that seats changed, for instance when they entered or left the basket. */
	public void fireSeatsChanged(Show show, List<Seat> seats)
	{
		ArrayList<SalModelListener> copy;
		synchronized (listeners)
		{
			// Listeners are called on a snapshot taken under the lock, so the lock is not held
			// during callbacks and listeners added meanwhile do not disturb the loop.
			copy = new ArrayList<SalModelListener>(listeners);
		}
		for (SalModelListener listener : copy)
		{
			listener.seatsChanged(show, seats);
		}
	}

	/** The extent of the section's seats. */
	public Dimension getSize(Section section)
	{
		// Width and height are the furthest right and bottom seat edges: a seat at x 100 with a
		// seat size of 20 makes the width at least 120. A null section, or one without seats,
		// yields 0 by 0.
		Dimension size = new Dimension();
		List<Seat> seats = section == null ? null : SectionInternalModel.getInstance().getSeats(section);
		if (seats != null)
		{
			for (Seat seat : seats)
			{
				size.width = Math.max(size.width, seat.getX() + SeatRenderer.SIZE);
				size.height = Math.max(size.height, seat.getY() + SeatRenderer.SIZE);
			}
		}
		return size;
	}

	/** The section after this one in the hall version (by priority), wrapping to the first. */
	public Section getNextSection(Section section)
	{
		return getSection(section, 1);
	}

	public Section getPreviousSection(Section section)
	{
		return getSection(section, -1);
	}

	private Section getSection(Section section, int step)
	{
		if (section == null)
		{
			return null;
		}
		SalVersjon salVersjon = SectionInternalModel.getInstance().getSalVersjon(section.getSalVersionID());
		List<Section> sections = SectionInternalModel.getInstance().getSections(salVersjon);
		int index = sections.indexOf(section);
		// A section not found among its hall version's sections is returned unchanged, so next and
		// previous stay put.
		if (index < 0)
		{
			return section;
		}
		// Adding sections.size() before the modulo keeps the index non-negative when stepping back
		// from the first: with 4 sections, index 0 and step -1 give (0 - 1 + 4) % 4 = 3, the last.
		return sections.get((index + step + sections.size()) % sections.size());
	}

	/** Reloads every show loaded so far. */
	public void reload() throws DatabaseException
	{
		ArrayList<Long> ids;
		synchronized (statuses)
		{
			// The IDs are copied under the lock and each show is reloaded outside it, since load
			// takes the lock itself and queries the database in between.
			ids = new ArrayList<Long>(statuses.keySet());
		}
		for (Long id : ids)
		{
			Show show = findShow(id);
			if (show != null)
			{
				reload(show);
			}
			else
			{
				synchronized (statuses)
				{
					// A cached show that InternalModel no longer finds, or any show while
					// InternalModel is not initialized, is dropped from the cache instead of
					// reloaded.
					statuses.remove(id);
				}
			}
		}
	}

	private Show findShow(long id)
	{
		return InternalModel.isInitialized() ? InternalModel.getInstance().getShow(id) : null;
	}

	public void reload(List<Show> shows) throws DatabaseException
	{
		for (Show show : shows)
		{
			reload(show);
		}
	}

	/** Reads the show's statuses again and tells the listeners which seats changed. */
	public void reload(Show show) throws DatabaseException
	{
		Map<Long, SeatStatus> old;
		synchronized (statuses)
		{
			// The old map is captured before load replaces it, so the two can be compared seat by
			// seat.
			old = statuses.get(show.getShowID());
		}
		// Loading runs before the early return, so a show not cached before, or an unseated show,
		// still gets its cache filled even though nothing is fired.
		Map<Long, SeatStatus> map = load(show);
		// An unseated show has no seat map to tell.
		if (old == null || !show.hasSeats())
		{
			return;
		}
		ArrayList<Seat> changed = new ArrayList<Seat>();
		SalVersjon salVersjon = SectionInternalModel.getInstance().getSalVersjon(show);
		for (Seat seat : SectionInternalModel.getInstance().getSeats(salVersjon))
		{
			// Statuses are compared by identity; a seat present in one map and absent from the
			// other is null on one side and so counts as changed.
			if (old.get(seat.getId()) != map.get(seat.getId()))
			{
				changed.add(seat);
			}
		}
		if (changed.size() > 0)
		{
			fireSeatsChanged(show, changed);
		}
	}

	/**
	 * Nothing to do on connect: statuses are loaded on the next request.
	 */
	public void connect() throws Exception
	{
	}

	public void disconnect()
	{
		synchronized (statuses)
		{
			// Clearing makes every show be read again from the database on its next request.
			statuses.clear();
		}
	}

	public String getDescription()
	{
		return "Setestatus";
	}
}
