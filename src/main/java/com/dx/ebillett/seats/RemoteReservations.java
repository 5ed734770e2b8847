/*
 * Both calls act per partner and declare RemoteException, which every caller has to handle.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Partner;

import java.rmi.RemoteException;

/** Reservations not picked up before their deadline, checked and cleared on the server. */
public interface RemoteReservations {
	boolean hasExpiredReservations(Partner partner) throws RemoteException;

	void clearExpiredReservations(Partner partner) throws RemoteException;
}
