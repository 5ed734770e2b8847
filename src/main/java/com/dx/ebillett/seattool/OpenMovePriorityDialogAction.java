/*
 * Action that opens a new MovePriorityDialog built from the seat selection model and section model
 * given to the constructor.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

/**
 * Åpner dialogen for flytteprioritet til et gitt seksjonsvindu.
 */
public class OpenMovePriorityDialogAction extends GenericAction {
	private SeatSelectionModel seatSelectionModel;
	private SectionModel model;

	public OpenMovePriorityDialogAction(SeatSelectionModel seatSelectionModel, SectionModel model) {
		super(
				"Endre flytteprioritet",//
				"Endre flytteprioritet på grupper",//
				ImageLoader.loadImageIcon("dx", "sortAsc.png"));
		this.seatSelectionModel = seatSelectionModel;
		this.model = model;
	}

	public void actionPerformed(ActionEvent e) {
		// Each activation builds a fresh dialog on the same two models, so the dialog always works
		// on the section this action was created for.
		new MovePriorityDialog(seatSelectionModel, model).display();
	}
}
