/*
 * Maintains the per-show seat rows in the sete_salg table, each holding a seat id, a show id and a
 * status encoded through SoldSeat.mapStatus. The rows can be built from a hall version's sections,
 * topped up with seats that have no row yet, copied to a cloned show, deleted, or changed so that
 * a given set of seats is removed. copyShow drives a full clone for each entry: it copies the
 * show, then its non-deleted price categories, then the seat rows through copySeats, then the show
 * logo file. removeSeats first locks the chosen seats as REMOVED, then frees every other removed
 * seat and logs each one it frees.
 */
package com.dx.ebillett.backend;

import com.dx.common.Logger;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatLog;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.net.RemoteObjectRepository;

import java.io.IOException;
import java.util.List;

public class BackendRemoteInterfaceImpl implements BackendRemoteInterface
{
    /**
     * Each seat row of s gets a matching row for clone. Only REMOVED carries over; sold, reserved
     * or any other status goes back to AVAILABLE, so the clone starts with every seat free except
     * those removed from the plan.
     */
    public void copySeats(Show s, Show clone) throws DatabaseException
    {
       List<SoldSeat> soldSeats = DataObject.load(SoldSeat.class, "select * from sete_salg where show_id = ?", new Object[] { s.getShowID() });

       for (int i = 0; i < soldSeats.size(); i++)
       {
          SoldSeat seat = soldSeats.get(i);
          SeatStatus status = seat.getMappedStatus();
          SeatStatus clonestatus = SeatStatus.AVAILABLE;
          if (status == SeatStatus.REMOVED)
          {
             clonestatus = SeatStatus.REMOVED;
          }

          DataObject.create(SoldSeat.class, new Object[] { seat.getSeatID(), clone.getShowID(), SoldSeat.mapStatus(clonestatus) });
       }
    }

    public void createSeats(Show show, SalVersjon sal, List<Seat> removedSeats) throws DatabaseException
    {
       // Loads every seat in every section of the hall version, and creates one new row per seat
       // without checking for existing rows.
       List<Seat> seats = DataObject.load(Seat.class,
             "select Sete.* from Sete, Seksjon where Sete.seksjon_id = Seksjon.id and Seksjon.sal_versjon_id = ?",
           new Object[] { sal.getId() });

       for (int i = 0; i < seats.size(); i++)
       {
          Seat seat = seats.get(i);

          SeatStatus status = SeatStatus.AVAILABLE;
          // A null list means no seat is removed. contains depends on how Seat defines equality.
          if (removedSeats != null)
          {
             if (removedSeats.contains(seat))
             {
                status = SeatStatus.REMOVED;
             }
          }

          if (status == SeatStatus.REMOVED)
          {
             Logger.log(Logger.LogType.ERROR, String.format("Seat %d for show %d is removed", seat.getId(), show.getShowID()),
                   new Object[]
                   {});
          }

          DataObject.create(SoldSeat.class, new Object[] { seat.getId(), show.getShowID(), SoldSeat.mapStatus(status) });
       }
    }

    public void refresh(Show show, SalVersjon sal) throws DatabaseException
    {
       // Keeping the show id in the join condition, not in the where clause, keeps the join outer,
       // so "sete_salg.id is null" selects only seats of this hall version with no row yet for
       // this show. Existing rows and their statuses are left alone.
       List<Seat> seats = DataObject.load(Seat.class,
              "select Sete.* from Sete left join sete_salg on Sete.id = sete_salg.sete_id "
                    + "and sete_salg.show_id = ?, Seksjon "
                    + "where Seksjon.sal_versjon_id = ? and Seksjon.id =  Sete.seksjon_id "
                    + "and sete_salg.id is null", new Object[] { show.getShowID(), sal.getId() });

       for (int i = 0; i < seats.size(); i++)
       {
          Seat s = seats.get(i);
          DataObject.create(SoldSeat.class, new Object[] { s.getId(), show.getShowID(), SoldSeat.mapStatus(SeatStatus.AVAILABLE) });
       }

    }

    public void deleteSeats(Show show) throws DatabaseException
    {
       Database.execute("delete from sete_salg where show_id = ?", new Object[] { show.getShowID() });
    }

    public void removeSeats(Show show, List<Seat> removed, String username) throws Exception
    {
       // Builds a clause such as " and sete_id not in (5,7)" for seats 5 and 7. It is appended
       // only when the list is non-empty, because "not in ()" is not valid SQL.
       StringBuffer removedID = new StringBuffer(" and sete_id not in (");
       for (int i = 0; i < removed.size(); i++)
       {
          Seat s = removed.get(i);
          removedID.append(s.getId());
          if (i < removed.size() - 1)
          {
             removedID.append(",");
          }
       }
       removedID.append(")");


       boolean locked = SeatTransaction.lockSeats(removed, show.getShowID(), SeatStatus.REMOVED, null,
             SeatStatus.AVAILABLE, SeatStatus.REMOVED);

       // If the lock fails, the exception is thrown before any other row is changed.
       if (!locked)
       {
          throw new Exception("Noen av setene du har forsøkt å fjerne er blitt solgt eller reservert. Ingen endring gjort i stolplan");
       }

       // Must run before the update below: it finds the seats that are REMOVED now but not in the
       // new list, and these are the rows the update is about to free.
       List<Seat> oldremoved = DataObject.load(Seat.class, "select Sete.* from Sete, sete_salg "
             + "where sete_salg.show_id = ? and Sete.id = sete_salg.sete_id and sete_salg.status = ? "
             + (removed.size() > 0 ? removedID.toString() : ""), new Object[] { show.getShowID(), SoldSeat.mapStatus(SeatStatus.REMOVED) });

       Database.execute("update sete_salg set status = ? where show_id = ? and status = ? " + (removed.size() > 0 ? removedID.toString() : ""),
             new Object[] { SoldSeat.mapStatus(SeatStatus.AVAILABLE), show.getShowID(), SoldSeat.mapStatus(SeatStatus.REMOVED) });

       for (int i = 0; i < oldremoved.size(); i++)
       {

          Seat s = oldremoved.get(i);
          // One log entry per freed seat, recording the new AVAILABLE status and the user who made
          // the change.
          DataObject.create(SeatLog.class, new Object[] { show.getShowID(), s.getId(), SeatStatus.AVAILABLE, username });
       }

    }

    public void updateSal(Show show, SalVersjon sal, List<Seat> removedSeats) throws DatabaseException
    {
       // createSeats runs only when Database.isEmpty reports this show's count query as empty, so
       // an existing seat plan is never rebuilt here.
       if (Database.isEmpty("select count(*) from sete_salg where show_id = ?", new Object[] { show.getShowID() }))
       {
          createSeats(show, sal, removedSeats);
       }
    }

    public void copyShow(Show show, List<CopyShowEntry> copyinfo) throws DatabaseException, IOException
    {
       long partnerID = show.getPartnerID();
       // Looked up once and used for every clone.
       RemoteCustomerFiles customerFiles = (RemoteCustomerFiles) RemoteObjectRepository.getInstance().getObject(RemoteCustomerFiles.class);
       for (int i = 0; i < copyinfo.size(); i++)
       {
          CopyShowEntry entry = copyinfo.get(i);
          Show cloned = show.copy(entry.getDate(), entry.getStart());

          // copy prices
          List<Category> prices = DataObject.load(Category.class,
                "select * from ixshow_prices where show_id = ? and (deleted is null or deleted is false)",
                new Object[] { show.getShowID() });
          for (int j = 0; j < prices.size(); j++)
          {
             Category c = prices.get(j);
             c.copy(cloned);
          }

          // copy seats
          copySeats(show, cloned);

          // The logo is copied only if the source file exists. The target is named after the
          // cloned show's id and is given without the "/images/" prefix.
          if (customerFiles.exists(partnerID, "/images/showlogo" + show.getShowID() + ".jpg"))
          {
             customerFiles.copyFile(partnerID, "/images/showlogo" + show.getShowID() + ".jpg", "showlogo" + cloned.getShowID() + ".jpg");
          }
       }

    }
}
