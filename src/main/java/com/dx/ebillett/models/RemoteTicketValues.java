/*
 * Carries what the server needs to create one ticket. It is Serializable, so it can be passed over
 * to the server. The server calls create, which builds a TicketVar from the show, category, seller
 * and seat. It writes the ticket with the partner and location and returns it as a Printable.
 */
package com.dx.ebillett.models;

import com.dx.ebillett.printer.Printable;

import java.io.Serializable;

/**
 * What the server needs to create one ticket (RemoteTransactionManager.createTickets): the show,
 * the price category, the seller, the seat (null for an unseated ticket) and the selling
 * partner and location (TicketVar.create's by_partner_id and location_pos).
 */
public class RemoteTicketValues implements Serializable {
	private final Show show;
	private final Category category;
	private final long userID;
	private final Seat seat;
	private final long byPartnerID;
	private final int locationPos;

	public RemoteTicketValues(Show show, Category category, long userID, Seat seat, long byPartnerID, int locationPos) {
		this.show = show;
		this.category = category;
		this.userID = userID;
		this.seat = seat;
		this.byPartnerID = byPartnerID;
		this.locationPos = locationPos;
	}

	public Printable create() throws Exception {
		// seat may be null, which gives an unseated ticket.
		TicketVar ticket = new TicketVar(show, category, userID, seat);
		// The ticket is written before it is returned, so the caller gets a stored ticket ready to
		// print.
		ticket.create(byPartnerID, locationPos);
		return ticket;
	}
}
