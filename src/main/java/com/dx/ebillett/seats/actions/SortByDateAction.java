/*
 * Sets the given ShowModel to date order; every trigger assigns the same sort type again.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.seats.gui.ShowModel;

import java.awt.event.ActionEvent;

public class SortByDateAction 
	extends GenericAction {

	private ShowModel model;

	public SortByDateAction(ShowModel model) {
		super("Sorter på dato");
		
		this.model = model;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		model.setSortType(ShowModel.SortType.BY_DATE);
	}
}
