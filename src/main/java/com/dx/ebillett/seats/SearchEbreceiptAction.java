/*
 * Action that opens a SearchEbreceipt view for whichever show is selected in a ShowContainer.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.ShowContainer;

import java.awt.event.ActionEvent;

public class SearchEbreceiptAction extends GenericAction {
	private ShowContainer container;
	
	public SearchEbreceiptAction() {
		super("Søk ebillett", "Søk ebillett");
	}
	
	public void setShowContainer(ShowContainer container) {
		this.container = container;
	}
	
	public void actionPerformed(ActionEvent e) {
		// setShowContainer must be called first, or container is null here.
		new SearchEbreceipt(container.getSelectedShow()).display();
	}
}
