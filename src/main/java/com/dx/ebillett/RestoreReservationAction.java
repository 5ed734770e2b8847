/*
 * Restores dropped reservations for the show selected in a ShowContainer, working on a background
 * thread behind a loading page. For shows with assigned seats it loads the seats of dropped,
 * uncleared, undeleted, unused reservation rows and locks them from available to reserved through
 * SeatTransaction; if that fails it retries with only the seats whose sale status is still
 * available. It then clears the dropped flag, treating seats held by more than one reservation
 * apart. For open-seating shows it restores only as many rows as free capacity allows. Afterwards
 * it warns about partial restores, logs the action and reloads the seat and show models.
 */
package com.dx.ebillett;

import com.dx.common.GenericAction;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.ReservationDetail;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.util.ActivityLog;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RestoreReservationAction extends GenericAction implements ListSelectionListener, SecureObject{

    private ShowContainer showContainer;
    
    public RestoreReservationAction() {
        super("Gjenoprett reservasjoner", "Gjenopprett reservasjoner som har blitt droppet", null, "control shift R");
        // Starts disabled; valueChanged enables it once a show is selected and the connection
        // authorizes this object.
        setEnabled(false);
    }

    public void setShowContainer(ShowContainer showContainer) {
        this.showContainer = showContainer;
        // Must be called before the action fires, since actionPerformed and valueChanged both read
        // showContainer; registering here lets selection changes drive the enabled state.
        showContainer.addListSelectionListener(this);
        
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Database work runs on a new thread rather than the event thread; the finally block
        // disposes the loading page on every exit, including the early return after a failed lock.
        new Thread(new Runnable(){

            @Override
            public void run() {
                try {
                 // Set on any partial outcome: a first lock that failed, seats claimed by several
                 // reservations, or too little open capacity.
                 boolean warn = false;
                 LoadingPage.getInstance().showLoading("Gjenoppretter reservasjoner");
                 Show show = showContainer.getSelectedShow();
                 //If the show has assigned seats, reserve as many assigned seats
                 //as possible. Otherwise reserve as many as possible.
                 if(show.hasSeats()) {
                     List<Seat> seats = DataObject.load(Seat.class, "select Sete.* from Sete, reservasjon_detaljer where reservasjon_detaljer.show_id = ? and reservasjon_detaljer.seat_id = Sete.id and reservasjon_detaljer.dropped and not reservasjon_detaljer.cleared and deleted is null and brukt is null", new Object[]{show.getShowID()});
                     if(seats != null && seats.size() > 0) {
                         // lockSeats returning false means the whole list could not be locked, so
                         // the narrower query keeps only seats whose sete_salg status maps to
                         // AVAILABLE and rows with no ebreceipt reservation id, and locks those
                         // instead.
                         if (!SeatTransaction.lockSeats(seats, showContainer.getSelectedShow().getShowID(), SeatStatus.RESERVED, null, SeatStatus.AVAILABLE)) {
                             seats =  DataObject.load(Seat.class, "select distinct Sete.* from Sete, reservasjon_detaljer, sete_salg where reservasjon_detaljer.show_id = ? and reservasjon_detaljer.seat_id = Sete.id and reservasjon_detaljer.dropped and not reservasjon_detaljer.cleared and reservasjon_detaljer.brukt is null and reservasjon_detaljer.deleted is null and sete_salg.sete_id = reservasjon_detaljer.seat_id and sete_salg.status = ? and sete_salg.show_id = reservasjon_detaljer.show_id and reservasjon_detaljer.ebreceipt_reservation_id is null", new Object[]{show.getShowID(), SoldSeat.mapStatus(SeatStatus.AVAILABLE)});
                             if (!SeatTransaction.lockSeats(seats, showContainer.getSelectedShow().getShowID(), SeatStatus.RESERVED, null, SeatStatus.AVAILABLE)) {
                                MainFrame.showError("Klarte ikke å låse opp seter, prøv igjen", "Feil", new Throwable());
                                return;
                             }
                             // Reached only after the retry succeeded, so some dropped seats were
                             // left out.
                             warn = true;
                         }
                         // The retried list can be empty; then no rows are updated and the
                         // reserved count is untouched.
                         if(seats.size() > 0) {
                             // Builds an SQL IN list, e.g. seat ids 4, 9 and 12 give "(4,9,12)";
                             // the size check above keeps it from being "()". lockedSeatIDs holds
                             // the same ids for the lookup further down.
                             StringBuffer seatIDList = new StringBuffer("(");
                             HashSet<Long> lockedSeatIDs = new HashSet<Long>();
                             for (int i = 0; i < seats.size(); i++) {
                                 Seat seat = seats.get(i);
                                 lockedSeatIDs.add(seat.getId());
                                 seatIDList.append(seat.getId());
                                 if (i < seats.size() - 1) {
                                     seatIDList.append(",");
                                 }
                             }
                             seatIDList.append(")");
                             //Find seats in this show held by more than one reservation
                             List<ReservationDetail> duplicates = DataObject.load(ReservationDetail.class, "select r1.* from reservasjon_detaljer r1, reservasjon_detaljer r2 where r1.show_id = ? and r2.show_id = ? and r1.seat_id = r2.seat_id and r1.reservasjon_id != r2.reservasjon_id", new Object[]{show.getShowID(), show.getShowID()});
                             if (duplicates == null || duplicates.size() == 0) {                                 
                                // No conflicts: every dropped row for a locked seat is restored,
                                // except used, deleted and ebreceipt-linked rows.
                                Database.execute("update reservasjon_detaljer set dropped = false where show_id = ? and brukt is null and deleted is null and ebreceipt_reservation_id is null and seat_id in " + seatIDList, new Object[]{show.getShowID()});
                             }
                             else {
                                 StringBuffer duplicateIDList = new StringBuffer("(");
                                 for (int i = 0; i < duplicates.size(); i++) {
                                     ReservationDetail detail = duplicates.get(i);
                                     duplicateIDList.append(detail.getId());
                                     if (i < duplicates.size() - 1) {
                                         duplicateIDList.append(",");
                                     }
                                 }
                                 duplicateIDList.append(")");
                                 // Conflicting rows are excluded here and handled one reservation
                                 // at a time below.
                                 Database.execute("update reservasjon_detaljer set dropped = false where show_id = ? and id not in " + duplicateIDList.toString() + " and brukt is null and deleted is null and ebreceipt_reservation_id is null and seat_id in " + seatIDList, new Object[]{show.getShowID()});
                                 // The first reservation id met becomes luckyReservation. Only
                                 // its rows for seats locked above are gathered in details.
                                 long luckyReservation = -1;
                                 // Counts the distinct reservations among the conflicting rows.
                                 HashSet reservationIDs = new HashSet();
                                 ArrayList<ReservationDetail> details = new ArrayList();
                                 //Collect the duplicates that belong to the first reservation
                                 for (int i = 0; i < duplicates.size(); i++) {
                                     ReservationDetail reservationDetail = duplicates.get(i);
                                     if(luckyReservation < 0) {
                                         luckyReservation = reservationDetail.getReservationID();
                                     }
                                     if (reservationDetail.getReservationID() == luckyReservation && lockedSeatIDs.contains(reservationDetail.getSeatID())) {
                                         details.add(reservationDetail);
                                     }
                                     if (!reservationIDs.contains(reservationDetail.getReservationID())) {
                                         reservationIDs.add(reservationDetail.getReservationID());
                                     }
                                 }
                                 if (reservationIDs.size() > 1) {
                                     for (int i = 0; i < details.size(); i++) {
                                         ReservationDetail detail = details.get(i);
                                         detail.setDropped(false);
                                         // Each row is saved on its own through the DataObject,
                                         // not in the bulk update.
                                         detail.save();
                                     }
                                 }
                                 
                                 // The other reservations' rows for the shared seats stay dropped.
                                 warn = true;
                             }
                             // Passes the number of locked seats, not the number of rows updated.
                             show.updateReservertAntall(seats.size());
                         }
                     }    
                 }
                 //For open seating shows, just restore the amount available
                 else {
                     // Open seating has no seat rows to lock, so only the count of dropped rows
                     // matters.
                     int antDropped = Database.count("select count(*) from reservasjon_detaljer where show_id = ? and dropped and not cleared and deleted is null and brukt is null", new Object[]{show.getShowID()});
                     if (antDropped > 0) {
                         // Free capacity is total for sale minus sold minus reserved. E.g. 100 for
                         // sale, 80 sold, 15 reserved give 5; with 8 dropped, antRestore is 5 and
                         // warn is set because 5 - 8 < 0.
                         int antLedig= Database.count("select totalt_antall_for_salg - solgt_antall - reservert_antall from ixshow_sale where fsa_id = ?", new Object[]{show.getSaleID()});
                         int antRestore = Math.min(antLedig, antDropped);
                         if (antLedig - antDropped < 0) {
                             warn = true;
                         }
                         // The limit caps restored rows at antRestore; which dropped rows are
                         // chosen depends on database order.
                         List<ReservationDetail> detaljer = DataObject.load(ReservationDetail.class, "select * from reservasjon_detaljer where show_id = ? and dropped and not cleared and deleted is null and brukt is null limit 0, ?", new Object[]{show.getShowID(), antRestore});
                         for (int i = 0; i < detaljer.size(); i++) {
                             ReservationDetail detail = detaljer.get(i);
                             detail.setDropped(false);
                             detail.save();
                         }
                         show.updateReservertAntall(antRestore);
                     }
                 }                       
                 if (warn) {
                     MainFrame.showWarning("Noen av reservasjonene kunne ikke gjenopprettes", "Advarsel");
                 }
                 ActivityLog.getInstance().add("Gjenopprettet reservasjoner for " + show.getTittel());
                 // Both models are reloaded so the seat map and show list pick up the restored
                 // reservations.
                 SalModel.getInstance().reload(show);
                 InternalModel.getInstance().reloadShows();
                }
                catch(DatabaseException ex) {
                    MainFrame.showError(ex);
                    // Returns only from run; the finally block still disposes the loading page.
                    return;
                }
                catch(SQLException ex) {
                    MainFrame.showError(ex);
                    return;
                }
                finally {
                    LoadingPage.getInstance().dispose();
                }
            }
            
            }).start();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Ignores intermediate events while the selection is still changing.
        if(!e.getValueIsAdjusting()) {
            setEnabled(Connection.isAuthorized(this) && showContainer.getSelectedShow() != null);
        }
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public int getAuthorizationLevel() {
        // The level this object reports for authorization; valueChanged passes this object to
        // Connection.isAuthorized.
        return 3;
    }
    
}
