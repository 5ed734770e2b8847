/*
 * Declares the seat-row operations that callers such as EditShowPanel and CopyShowPanel reach
 * through RemoteHttpProxy.getInstance, passing shows, hall versions and seat lists to the server.
 */
package com.dx.ebillett.backend;

import com.dx.db.DatabaseException;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

import java.io.IOException;
import java.util.List;

/** Seat rows (sete_salg) of shows and show copies, done on the server (BackendRemoteInterfaceImpl). */
public interface BackendRemoteInterface {
	void copySeats(Show s, Show clone) throws DatabaseException;

	void createSeats(Show show, SalVersjon sal, List<Seat> removedSeats) throws DatabaseException;

	void refresh(Show show, SalVersjon sal) throws DatabaseException;

	void deleteSeats(Show show) throws DatabaseException;

	/**
	 * The only method that takes the user name and may throw any Exception. EditShowPanel calls it
	 * when the hall is unchanged but the set of seats taken out differs.
	 */
	void removeSeats(Show show, List<Seat> removed, String username) throws Exception;

	void updateSal(Show show, SalVersjon sal, List<Seat> removedSeats) throws DatabaseException;

	/**
	 * Takes a list of CopyShowEntry, one copy per entry, in one call.
	 */
	void copyShow(Show show, List<CopyShowEntry> copyinfo) throws DatabaseException, IOException;
}
