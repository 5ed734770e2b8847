/*
 * One call takes the values of all tickets and returns Printable objects for them, or fails with
 * DatabaseException.
 */
package com.dx.ebillett.server;

import com.dx.db.DatabaseException;
import com.dx.ebillett.models.RemoteTicketValues;
import com.dx.ebillett.printer.Printable;

import java.util.List;

/** Creates tickets on the server: all of the list, or none. */
public interface RemoteTransactionManager {
	List<Printable> createTickets(List<RemoteTicketValues> values) throws DatabaseException;
}
