/*
 * Checks for and releases a partner's reservations whose pickup deadline has passed, reporting
 * database failures as RemoteException. Clearing loads the expired, unused reservation details and
 * groups them by show together with their seats. For each show it marks the details cleared,
 * returns the seats from reserved to available and lowers the show's reserved count by the number
 * of details.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.ReservationDetail;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.db.SeatTransaction;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RemoteReservationsImpl implements RemoteReservations {

	@Override
	public boolean hasExpiredReservations(Partner partner) throws RemoteException 
	{
		try
		{
			// Counts details that are not cleared, used or deleted, whose deadline date is before
			// today and whose show is now or later; dates are compared without time, so a deadline
			// later today is not counted.
			int n = Database.count("select count(*) from reservasjon_detaljer, reservasjon, ixshow where reservasjon.p_id = ? and date(reservasjon.hentefrist) < date(now()) and " +
				"reservasjon.id = reservasjon_detaljer.reservasjon_id and (not reservasjon_detaljer.cleared or reservasjon_detaljer.cleared is null) and brukt is null " +
				"and deleted is null and ixshow.frs_id = reservasjon_detaljer.show_id and ixshow.dato >= now()", new Object[] { partner.getPartnerID() });
			return n > 0;
		} catch(DatabaseException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	@Override
	public void clearExpiredReservations(Partner partner) throws RemoteException 
	{
		try
		{
			HashMap<Long, Entry> showMap = new HashMap<Long, Entry>();
			// Unlike the check above, this compares the full deadline timestamp and does not
			// restrict to shows that are still ahead.
			java.util.List<ReservationDetail> details = 
				DataObject.load(ReservationDetail.class, "select reservasjon_detaljer.* from reservasjon_detaljer, reservasjon where reservasjon.p_id = ? and " +
						"reservasjon.hentefrist < now() and " + "reservasjon.id = reservasjon_detaljer.reservasjon_id and (not reservasjon_detaljer.cleared or reservasjon_detaljer.cleared is null) and brukt is null " +
						"and deleted is null",
						new Object[] { partner.getPartnerID() });
			
			// grupper seter og reservasjonsdetaljer på arrangement
			for (int i = 0; i < details.size(); i++)
			{
				ReservationDetail detail = details.get(i);
				// The map is keyed by show ID so each show is loaded once; details whose show
				// cannot be loaded are skipped and stay uncleared.
				Entry entry = showMap.get(detail.getShowID());
				if (entry == null)
				{
					// Last inn arrangementet fra databasen
					Show show = loadShow(detail);
					if (show != null)
					{
						entry = new Entry(show);
						showMap.put(detail.getShowID(), entry);
					}
				}
				
				if (entry == null)
					continue;
				
				entry.addDetail(detail);
			}
			
			// Gå gjennom hvert arrangement og oppdater
			Collection<Entry> entries = showMap.values();
			for (Iterator<Entry> it = entries.iterator(); it.hasNext(); )
			{
				Entry entry = it.next();
				
				// Merk detaljene som ryddet
				for (int i = 0; i < entry.details.size(); i++)
				{
					ReservationDetail detail = entry.details.get(i);
					detail.setCleared(true);
					detail.save();
				}
				
				// Frigi setene
				if (entry.seats.size() > 0)
					SeatTransaction.lockSeats(entry.seats, entry.show.getShowID(), SeatStatus.AVAILABLE, null, SeatStatus.RESERVED);
				
				// Oppdater reservert antall på show
				entry.show.updateReservertAntall(-entry.details.size());
			}
		} catch(DatabaseException e)
		{
			throw new RemoteException(e.getMessage(), e);
		} catch (SQLException e) 
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}
	
	// Last inn et arrangement
	private Show loadShow(ReservationDetail detail) throws DatabaseException 
	{
		java.util.List<Show> shows = 
			DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow_sale.ixshow_id = ixshow.frs_id where ixshow.frs_id = ?", 
					new Object[] { detail.getShowID() });
		// Returns null when no show matches and the first row when several do.
		if (shows == null || shows.size() == 0)
			return null;
		
		return shows.get(0);
	}

	/**
	 * Per-show group of reservation details and their seats; seats holds only those found by ID,
	 * so it can be shorter than details.
	 */
	private class Entry
	{
		Show show;
		ArrayList<Seat> seats = new ArrayList<Seat>();
		ArrayList<ReservationDetail> details = new ArrayList<ReservationDetail>();
		
		public Entry(Show show)
		{
			this.show = show;
		}
		
		public void addDetail(ReservationDetail detail) throws DatabaseException
		{
			details.add(detail);
			// One seat query is run per detail.
			java.util.List<Seat> seatList = DataObject.load(Seat.class, "select * from Sete where id = ?", new Object[] { detail.getSeatID() });
			if (seatList != null && seatList.size() > 0)
				seats.add(seatList.get(0));
		}
	}
}
