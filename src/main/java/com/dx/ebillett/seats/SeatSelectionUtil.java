/*
 * Splits one seat group of a show into runs of consecutive seats that can be chosen, so callers
 * can ask whether a block of a given size fits and where such blocks start. The constructor fills
 * seats and availableMap once, and the other methods only read them. Indexes are positions in the
 * group's seat list, not seat ids. Statuses come from SalModel when the "cached" setting is true,
 * which is the default, and otherwise from the database.
 */
package com.dx.ebillett.seats;

import com.dx.common.ExceptionHandler;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SeatSelectionUtil
{
	// Start index of each run of consecutive available seats, mapped to the length of the run
	private LinkedHashMap<Integer, Integer> availableMap = new LinkedHashMap<Integer, Integer>();
	private ArrayList<Seat>                 seats        = new ArrayList<Seat>();

	public SeatSelectionUtil(Show show, SeatGroup group, List<Seat> origSelected, List<Seat> skip)
	{
		if (Settings.getInstance().getValueAsBoolean("cached", true))
		{
			seats.addAll(SectionInternalModel.getInstance().getSeats(group));
			int antallLedige = 0;
			int startIndex = -1;

			for (int i = 0; i < seats.size(); i++)
			{
				Seat seat = seats.get(i);
				SeatStatus status = SalModel.getInstance().getStatus(show, seat);

				// A seat breaks a run when it is not AVAILABLE, unless it is in origSelected, and
				// always when it is in skip. For example, statuses A A S A with no lists give runs
				// {0=2, 3=1}.
				if (((status != SeatStatus.AVAILABLE)&&((origSelected == null)||(!origSelected.contains(seat))))||((skip != null)&&(skip.contains(seat))))
				{
					if (antallLedige > 0)
					{
						availableMap.put(Integer.valueOf(startIndex), Integer.valueOf(antallLedige));
					}
					antallLedige = 0;
					startIndex = -1;
				}
				else
				{
					if (startIndex < 0)
					{
						startIndex = i;
					}
					antallLedige++;
				}
			}

			// Records a run that reaches the last seat, which the loop itself never closes.
			if (antallLedige > 0)
			{
				availableMap.put(Integer.valueOf(startIndex), Integer.valueOf(antallLedige));
			}
		}
		else
		{
			try
			{
				seats.addAll(DataObject.load(Seat.class, "select * from Sete where group_id = ? order by id", new Object[] { Long.valueOf(group.getId()) }));
				List<SoldSeat> soldSeats = DataObject.load(SoldSeat.class, "select sete_salg.* from sete_salg, Sete where Sete.group_id = ? and sete_salg.sete_id = Sete.id and sete_salg.show_id = ? order by Sete.id", new Object[]
				{ group.getId(), show.getShowID() });
				HashMap<Long, SeatStatus> statusMap = new HashMap<Long, SeatStatus>();

				for (int i = 0; i < soldSeats.size(); i++)
				{
					SoldSeat soldSeat = soldSeats.get(i);
					statusMap.put(soldSeat.getSeatID(), soldSeat.getMappedStatus());
				}
				int antallLedige = 0;
				int startIndex = -1;

				for (int i = 0; i < seats.size(); i++)
				{
					Seat seat = seats.get(i);
					// A seat with no sete_salg row for the show counts as REMOVED, so it breaks a
					// run.
					SeatStatus status = (statusMap.containsKey(Long.valueOf(seat.getId())) ? statusMap.get(Long.valueOf(seat.getId())) : SeatStatus.REMOVED);

					if (((status != SeatStatus.AVAILABLE)&&((origSelected == null)||(!origSelected.contains(seat))))||((skip != null)&&(skip.contains(seat))))
					{
						if (antallLedige > 0)
						{
							availableMap.put(Integer.valueOf(startIndex), Integer.valueOf(antallLedige));
						}
						antallLedige = 0;
						startIndex = -1;
					}
					else
					{
						if (startIndex < 0)
						{
							startIndex = i;
						}
						antallLedige++;
					}
				}

				if (antallLedige > 0)
				{
					availableMap.put(Integer.valueOf(startIndex), Integer.valueOf(antallLedige));
				}
			}
			catch (DatabaseException e)
			{
				// If loading fails, seats may already hold the group's seats while availableMap
				// stays empty, so isAvailable then returns false.
				ExceptionHandler.handle(e);
			}
		}
	}

	public int getNumberOfSeats()
	{
		return seats.size();
	}

	/**
	 * Any single run at least antall long is enough. With no runs the result is false, even for 0.
	 */
	public boolean isAvailable(int antall)
	{
		Iterator<Integer> iterator = availableMap.values().iterator();

		while (iterator.hasNext())
		{
			int availableAntall = iterator.next().intValue();

			if (availableAntall >= antall)
			{
				return true;
			}
		}
		return false;
	}

	public List<Seat> getSeats(int index, int antall)
	{
		ArrayList<Seat> seats = new ArrayList<Seat>();
		// Returns a new list rather than a view of this.seats. If index + antall is past the seat
		// count, subList throws IndexOutOfBoundsException.
		seats.addAll(this.seats.subList(index, index + antall));
		return seats;
	}

	/**
	 * Keeps, in seat order, the runs of length at least antall, each mapped from its start index
	 * to its full length. For example, runs {0=2, 3=1} with antall 2 give {0=2}.
	 */
	public Map<Integer, Integer> getAvailableIndexes(int antall)
	{
		LinkedHashMap<Integer, Integer> ret = new LinkedHashMap<Integer, Integer>();
		Set<Integer> indexes = availableMap.keySet();
		Iterator<Integer> iterator = indexes.iterator();

		while (iterator.hasNext())
		{
			int index = iterator.next().intValue();
			int availableAntall = availableMap.get(Integer.valueOf(index)).intValue();

			if (availableAntall >= antall)
			{
				ret.put(Integer.valueOf(index), Integer.valueOf(availableAntall));
			}
		}
		return ret;
	}
}
