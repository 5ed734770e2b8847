/*
 * Opens the ticket log for the show selected in a ShowContainer, bound to Ctrl+L. It starts
 * disabled, and setShowContainer must be called before use, since it registers this action as the
 * container's selection listener.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.ShowContainer;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class TicketsLogAction extends GenericAction implements ListSelectionListener {
	private ShowContainer container;
	
	public TicketsLogAction() {
		super("Billettlog","Vis billettlog for forestilling",null,"control L");
		setEnabled(false);
	}
	
	public void setShowContainer(ShowContainer container) {
		this.container = container;
		container.addListSelectionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		new TicketsLog(container.getSelectedShow()).display();
	}

	public void valueChanged(ListSelectionEvent e) {
		// Ignores intermediate selection events and disables the action whenever no show is
		// selected.
		if (!e.getValueIsAdjusting()) {
			setEnabled(container.getSelectedShow() != null);
		}
	}
}
