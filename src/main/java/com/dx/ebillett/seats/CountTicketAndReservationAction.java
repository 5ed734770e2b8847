/*
 * Brings a show's stored sold and reserved totals back in line with the rows they summarise. The
 * action is enabled only while the attached ShowContainer has a show selected, so setShowContainer
 * must be called first. Running it starts a thread that measures both differences from the totals
 * in ixshow_sale. It hands those differences to the Show and reloads the show into the shared
 * model.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Recounts sold tickets and reservations for the selected show and corrects the stored totals.
 */
public class CountTicketAndReservationAction extends GenericAction implements ListSelectionListener {
	private Show show;

	private ShowContainer container;

	public CountTicketAndReservationAction() {
		super("Tell salg/reservasjoner", "Tell salg og reservasjoner for \u00e5 rette solgt/reservert i oversikt");
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		new Thread(new Runnable() {
			public void run() {
				LoadingPage.getInstance().showLoading("Teller opp");
				ResultSet result = null;
				try {
					int rDiff1;
					int sDiff1;
					int rdiff2;
					int sDiff2;
					boolean done = false;
					while (!done) { // Trenger bare at den ene stemmer.
						rDiff1 = getReservedDiff();
						sDiff1 = getSoldDiff();
						rdiff2 = getReservedDiff();
						sDiff2 = getSoldDiff();
						// Each difference is read twice, and the pair is accepted when either
						// reading repeats; the first readings are applied. For example,
						// reservations 2 then 3 with sales 0 then 0 apply 2 and 0.
						if (rDiff1 == rdiff2 || sDiff1 == sDiff2) {
							done = true;

							show.updateReservertAntall(rDiff1);
							show.updateSolgtAntall(sDiff1);
						}
					}
					InternalModel.getInstance().reloadShow(show);
				} catch (DatabaseException e1) {
					GuiUtil.showError(e1);
				} catch (SQLException e1) {
					GuiUtil.showError(e1);
				} finally {
					Database.release(result);
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}

	private int getReservedDiff() throws DatabaseException, SQLException {
		int reservationsReserved = Database.count("select count(*) from reservasjon_detaljer where show_id = ? and brukt is null and deleted is null and not cleared and not dropped", show.getShowID());
		int reserved = Database.count("select reservert_antall from ixshow_sale where fsa_id = ?", show.getSaleID());
		// Positive when the stored total is too low: 12 open reservation rows against a stored 10
		// give 2.
		return reservationsReserved - reserved;
	}


	private int getSoldDiff() throws DatabaseException, SQLException {
		int ticetsSold = Database.count("select sum(ixshow_tickets.antall) from ixshow_tickets where show_id = ?", show.getShowID());
		int sold = Database.count("select solgt_antall from ixshow_sale where fsa_id = ?", show.getSaleID());
		return ticetsSold - sold;
	}

	public void setShowContainer(ShowContainer container) {
		this.container = container;
		container.addListSelectionListener(this);
	}

	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			show = container.getSelectedShow();
			setEnabled(show != null);
		}
	}
}
