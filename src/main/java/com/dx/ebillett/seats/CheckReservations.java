/*
 * Connection listener that, on connect, asks the remote reservations service whether the current
 * partner has expired reservations. If it does, the listener puts a check-reservations text on the
 * shared warning label. Disconnect does nothing.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.seats.gui.WarningLabel;
import com.dx.net.RemoteHttpProxy;

public class CheckReservations implements ConnectionListener {

	public static final String TEXT = "Sjekk utgåtte reservasjoner";
	
	public void connect() throws Exception {
		
		RemoteReservations reservations = RemoteHttpProxy.getInstance(RemoteReservations.class);
		
		if(reservations.hasExpiredReservations(Connection.getInstance().getPartner())) {
			
			WarningLabel.getInstance().setText(TEXT);
		}		
	}

	public void disconnect() {
		
	}

	public String getDescription() {
		return "Sjekker reservasjoner";
	}
}
