/*
 * Swing action that gives consecutive numbers to the selected seats. As a seat selection listener
 * it keeps its own copy of the selection and is enabled only while that copy is non-empty;
 * setSection supplies the section to reload after saving. On action it asks for a direction and a
 * start number. It then sorts the copy by Y or by X in that direction and numbers it in place.
 * Finally it saves the seats and reloads the section's seats on a background thread.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NumberSeatAction extends GenericAction implements SeatSelectionListener, SectionHolder {
	/**
	 * The action's own copy of the selection; valueChanged replaces its contents and the group
	 * methods reorder it in place.
	 */
	private List<Seat> selectedSeats = new ArrayList<Seat>();
	private Section section;

	public NumberSeatAction() {
		super("Nummerer",
				"Nummerer plasser",
				ImageLoader.loadImageIcon("dx", "number.png"));
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		int start;

		SelectNumberingDialog numberingDialog = new SelectNumberingDialog();
		SelectNumberingDialog.Numbering numbering = numberingDialog.getNumbering();
		start = numberingDialog.getStart();

		// Any numbering other than the three named cases falls to the default, which numbers by
		// ascending Y.
		switch (numbering) {
		case DOWN_UP:
			groupDownUp(start);
			break;
		case LEFT_RIGHT:
			groupLeftRight(start);
			break;
		case RIGHT_LEFT:
			groupRightLeft(start);
			break;
		default:
			groupUpDown(start);
			break;
		}

		// A snapshot of the sorted, numbered list, so a selection change during saving does not
		// alter what the worker iterates.
		final List<Seat> selectedSeats = new ArrayList<Seat>(this.selectedSeats);
		new Thread(new Runnable() {
			public void run() {
				LoadingPage.getInstance().showLoading("Lagrer");
				try {
					for (int i = 0; i < selectedSeats.size(); i++) {
						Seat seat = selectedSeats.get(i);
						seat.save();
					}

					LoadingPage.getInstance().setText("Oppfrisker");
					SectionInternalModel.getInstance().reloadSeats(section);
				} catch (DatabaseException e) {
					MainFrame.showError(e.getMessage(), "Feil under lagring", e);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();

	}

	public void valueChanged(List<Seat> newSelection) {
		selectedSeats.clear();
		selectedSeats.addAll(newSelection);
		// An empty selection disables the action; one or more seats enable it.
		setEnabled(selectedSeats != null && selectedSeats.size() > 0);
	}

	public void setSection(Section section) {
		this.section = section;
	}

	/**
	 * Sorts by descending Y, so the largest Y gets start. For example, Y values 10, 30 and 20 with
	 * start 1 give 30→1, 20→2 and 10→3. Collections.sort is stable, so seats with equal Y keep
	 * their selection order.
	 */
	private void groupDownUp(int start) {
		Collections.sort(selectedSeats, new Comparator<Seat>() {
			public int compare(Seat o1, Seat o2) {
				return o2.getY() - o1.getY();
			}
		});
		for (int i = 0; i < selectedSeats.size(); i++) {
			Seat seat = selectedSeats.get(i);
			seat.setNumber(start++);
		}
	}

	/**
	 * Sorts by ascending Y; Y values 10, 30 and 20 with start 5 give 10→5, 20→6 and 30→7.
	 */
	private void groupUpDown(int start) {
		Collections.sort(selectedSeats, new Comparator<Seat>() {
			public int compare(Seat o1, Seat o2) {
				return o1.getY() - o2.getY();
			}
		});
		for (int i = 0; i < selectedSeats.size(); i++) {
			Seat seat = selectedSeats.get(i);
			seat.setNumber(start++);
		}
	}

	/**
	 * Sorts by descending X, so the seat with the largest X gets start.
	 */
	private void groupRightLeft(int start) {
		Collections.sort(selectedSeats, new Comparator<Seat>() {
			public int compare(Seat o1, Seat o2) {
				return o2.getX() - o1.getX();
			}
		});
		for (int i = 0; i < selectedSeats.size(); i++) {
			Seat seat = selectedSeats.get(i);
			seat.setNumber(start++);
		}
	}

	/**
	 * Sorts by ascending X, so the seat with the smallest X gets start.
	 */
	private void groupLeftRight(int start) {
		Collections.sort(selectedSeats, new Comparator<Seat>() {
			public int compare(Seat o1, Seat o2) {
				return o1.getX() - o2.getX();
			}
		});
		for (int i = 0; i < selectedSeats.size(); i++) {
			Seat seat = selectedSeats.get(i);
			seat.setNumber(start++);
		}
	}

}
