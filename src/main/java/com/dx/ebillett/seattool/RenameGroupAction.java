/*
 * Action that renames the seat group of the first selected seat. setSelectionModel stores the
 * model and registers this action as its listener, so the action is enabled whenever seats are
 * selected. The new name is saved on a background thread.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;

import java.awt.event.ActionEvent;
import java.util.List;

public class RenameGroupAction extends GenericAction implements SeatSelectionListener {
	private SeatSelectionModel selectionModel;

	public RenameGroupAction() {
		super("Rename", "Rename group", null, "F3");
		setEnabled(false);
	}

	public void setSelectionModel(SeatSelectionModel selectionModel) {
		this.selectionModel = selectionModel;
		// Must be called before the action runs, since actionPerformed reads the selected seats
		// from this model.
		selectionModel.addSeatSelectionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Spør om navn
		SimpleInputDialog dialog = new SimpleInputDialog(MainFrame.getMainFrame(), "Nytt navn", "Skriv inn nytt navn");
		final String navn = dialog.getInput();
		// A cancelled dialog or an empty name does nothing.
		if (navn != null && navn.length() > 0) {
			// Finn ut hvilken gruppe setet tilhører
			final SeatGroup group = SectionInternalModel.getInstance().getGroup(selectionModel.getSelectedSeats().get(0));
			if (group != null) {
				new Thread(new Runnable() {
					public void run() {
						try {
							LoadingPage.getInstance().showLoading("Lagrer");
							group.setName(navn);
							group.save();
						} catch (DatabaseException e) {
							MainFrame.showError(e);
						} finally {
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();
			} else {
				// Shown when the first selected seat belongs to no group.
				MainFrame.showError("Setene er ikke gruppert", "Ikke gruppert");
			}
		}
	}

	@Override
	public void valueChanged(List<Seat> newSelection) {
		setEnabled(newSelection != null && newSelection.size() > 0);
	}
}
