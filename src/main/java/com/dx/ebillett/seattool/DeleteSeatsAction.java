/*
 * Deletes the selected seats through the section model of the editor passed to setEditor.
 * valueChanged copies each new selection into its own list and enables the action only when that
 * list is not empty.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.models.Seat;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class DeleteSeatsAction extends GenericAction implements SeatSelectionListener {
	/**
	 * Holds a copy of the selection rather than the list passed to valueChanged, and is cleared
	 * and refilled on every change.
	 */
	private ArrayList<Seat> selectedSeats = new ArrayList<Seat>();
	private SectionModel model;	
	
	public DeleteSeatsAction() {
		super("Slett", "Slett seter", ImageLoader.loadImageIcon("dx", "delete.png"), "delete");
		setEnabled(false);
	}
	public void setEditor(SectionEditor editor) {
		this.model = editor.getModel();
	}
	public void actionPerformed(ActionEvent e) {
		model.delete(selectedSeats);
	}
	public void valueChanged(List<Seat> newSelection) {
		selectedSeats.clear();
		selectedSeats.addAll(newSelection);
		setEnabled(selectedSeats.size() > 0);
	}
}
