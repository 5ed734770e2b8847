/*
 * Opens the expired-reservations dialog on a new thread; display blocks until the modal dialog
 * closes, and then, or after any error shown in the main frame, the loading page is disposed.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class ClearReservationsActions extends GenericAction {

	public ClearReservationsActions() {
		super("Rydd reservasjoner", "Frigi seter på reservasjoner som er utgått");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new Thread(new Runnable() {
			public void run() {
				try {
					new ExpiredReservationsDialog().display();
				} catch (Exception e) {
					MainFrame.showError(e);
				} finally {
					LoadingPage.getInstance().dispose();					
				}
			}
		}).start();
	}
}
