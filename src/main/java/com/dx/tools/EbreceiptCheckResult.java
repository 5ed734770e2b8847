/*
 * Holds one receipt's tickets and seats so that two systems' records can be compared. Tickets are
 * added as rows are read, and compare and list work only from the sorted ticket map.
 */
package com.dx.tools;

import java.io.Serializable;
import java.util.Date;
import java.util.TreeMap;

/**
 * One web receipt as a seat check sees it: its row and the tickets with their seats. The old DX
 * side (CheckGitarkameratene) writes these to a file that CheckGitarKamerateneMysql compares with
 * the receipts of this suite's database.
 */
public class EbreceiptCheckResult implements Serializable {

	/**
	 * A fixed serialVersionUID lets a file written by one side be read by the other while the
	 * class stays unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private final Date dato;
	private final String row;
	private final long id;
	private final String mailadr;
	/** Seat by ticket id. */
	private final TreeMap<Long, Integer> tickets = new TreeMap<Long, Integer>();

	public EbreceiptCheckResult(Date dato, String row, long id, long ticketId, int seat, String mailadr) {
		this.dato = dato;
		this.row = row;
		this.id = id;
		this.mailadr = mailadr;
		add(ticketId, seat);
	}

	public void add(long ticketId, int seat) {
		// A ticket id seen again keeps only its latest seat.
		tickets.put(ticketId, seat);
	}

	/** The number of tickets. */
	public int getColumns() {
		return tickets.size();
	}

	/** True when both hold the same tickets on the same seats. */
	public boolean compare(EbreceiptCheckResult other) {
		// The date, row, id and mail address are ignored; only the ticket-to-seat maps must be
		// equal.
		return other != null && tickets.equals(other.tickets);
	}

	/** The row and each ticket as id=seat, e.g. "3: 1001=5,1002=6". */
	public String list() {
		StringBuilder buf = new StringBuilder(row + ":");
		for (Long ticketId : tickets.keySet()) {
			buf.append(buf.charAt(buf.length() - 1) == ':' ? " " : ",").append(ticketId).append('=').append(tickets.get(ticketId));
		}
		return buf.toString();
	}

	public String getMailadr() {
		return mailadr;
	}
}
