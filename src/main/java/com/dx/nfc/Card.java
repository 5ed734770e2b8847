package com.dx.nfc;

/** A card (or phone) held to the reader, with the ticket IDs it carries. */
public class Card {
	private final String id;
	private final long[] ticketIDs;

	public Card(String id, long[] ticketIDs) {
		this.id = id;
		this.ticketIDs = ticketIDs;
	}

	public String getId() {
		return id;
	}

	public long[] getTicketIDs() {
		return ticketIDs;
	}
}
