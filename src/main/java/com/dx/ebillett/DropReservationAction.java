/*
 * Drops all open reservations on the show selected in a ShowContainer. The action listens to the
 * container's selection and enables itself only when the user has authorization level 3 and a show
 * is selected. After the user confirms, the work runs on a new thread behind a loading page:
 * reserved seats are unlocked back to available, the show's reserved count is lowered, reservation
 * rows are flagged as dropped, and the seat map and show list are reloaded.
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
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.util.ActivityLog;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DropReservationAction extends GenericAction implements ListSelectionListener, SecureObject
{
	private ShowContainer showContainer;
	/**
	 * Starts disabled and stays so until setShowContainer has been called and a selection event
	 * arrives.
	 */
	public DropReservationAction()
	{
		super("Dropp reservasjoner", "Dropp reservasjoner på valgte forestilling", null, "control F");
		setEnabled(false);
	}
	public void setShowContainer(ShowContainer showContainer)
	{
		this.showContainer = showContainer;
		showContainer.addListSelectionListener(this);
	}
	public void actionPerformed(ActionEvent e)
	{
		if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du virkelig droppe reservasjoner? Dersom noen av setene blir solgt eller reservert etterpå vil ikke reservasjonen kunne gjenopprettes!", "Droppe reservasjoner", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			new Thread(new Runnable() {
				public void run()
				{
					try {
						LoadingPage.getInstance().showLoading("Dropper reservasjoner");
						new Throwable("Ta hensyn til dato").printStackTrace();
						Show show = showContainer.getSelectedShow();
						// Only reservations that are not used, dropped or deleted and not tied to
						// a receipt reservation are included, and only seats whose sale row still
						// shows RESERVED.
						List<Seat> seats = DataObject.load(Seat.class, "select distinct Sete.* from Sete, reservasjon_detaljer, sete_salg where reservasjon_detaljer.show_id = ? and reservasjon_detaljer.seat_id = Sete.id and brukt is null and not dropped and deleted is null and sete_salg.show_id = reservasjon_detaljer.show_id and sete_salg.sete_id = reservasjon_detaljer.seat_id and sete_salg.status = ? and reservasjon_detaljer.ebreceipt_reservation_id is null",  new Object[]{show.getShowID(), SoldSeat.mapStatus(SeatStatus.RESERVED)});
						// lockSeats moves the seats from RESERVED to AVAILABLE; if it fails,
						// nothing is flagged as dropped, yet the log entry and reloads below still
						// run.
						if (seats != null && seats.size() > 0 && !SeatTransaction.lockSeats(seats, show.getShowID(), SeatStatus.AVAILABLE, null, SeatStatus.RESERVED)) {
							MainFrame.showError("En feil har oppstått. Kunne ikke låse opp alle setene som var reservert", "Feil", new Throwable());
						} else {
							int antall;
							
							// When seats are found, the count is their number, so 5 seats lower
							// the reserved count by 5; otherwise the matching reservation rows are
							// counted directly.
							if (seats != null && seats.size() > 0) {
								antall = seats.size();
								show.updateReservertAntall(-antall);
							} else {
								antall = Database.count("select count(*) from reservasjon_detaljer where show_id = ? and not dropped and brukt is null and deleted is null and ebreceipt_reservation_id is null", new Object[]{show.getShowID()});
								show.updateReservertAntall(-antall);
							}
							// This runs after the count so that the counting query still sees
							// these rows as not dropped.
							Database.execute("update reservasjon_detaljer set dropped = true where show_id = ? and brukt is null and deleted is null and ebreceipt_reservation_id is null", new Object[]{show.getShowID()});
						}
						ActivityLog.getInstance().add("Droppet reservasjoner for "+show.getTittel());
						SalModel.getInstance().reload(show);
						InternalModel.getInstance().reloadShows();
					} catch (DatabaseException e1) {
						MainFrame.showError(e1);
					} catch (SQLException e1) {
						MainFrame.showError(e1);
					} finally {
						// The loading page is closed whether the drop succeeds, fails with a
						// database error, or throws anything else.
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}
	public void valueChanged(ListSelectionEvent e)
	{
		// Events that arrive while the selection is still being adjusted are ignored.
		if (!e.getValueIsAdjusting()) {
			setEnabled(Connection.isAuthorized(this) && showContainer.getSelectedShow() != null);
		}
	}
	public int getAuthorizationLevel()
	{
		return 3;
	}
	public String getDescription()
	{
		return null;
	}

}
