/*
 * A Printable that builds a bank receipt print string from a template name, two signature lines
 * and an amount. Session data comes from the shared Connection: the partner description and the
 * logged-in username. Every other Printable member returns null, zero or false, because the
 * receipt carries no show, seat or ticket data.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.printer.Printable;

import java.util.Date;

public class BankReceipt implements Printable {

	private String template;
	private String signature1;
	private String signature2;
	private double amount;
	
	/**
	 * Only stores the values; the partner and user are read later, when the print string is built.
	 */
	public BankReceipt(String template, String signature1, String signature2, double amount) {
		
		this.template = template;
		this.signature1 = signature1;
		this.signature2 = signature2;
		this.amount = amount;
	}

	@Override
	public String getPrintString() {
		
		// The output is one newline-separated string: the quoted template, then the partner
		// description, the fixed number fields, the current time from Date.toString, both
		// signatures, the username and the amount. The amount goes through String.valueOf, so 150
		// prints as "150.0".
		return String.format("\nFR\"%s\"\n?\n%s\n%s, TLF %s\n%s\n%s\n%s\n%s\n%s",
				template,
				Connection.getInstance().getPartner().getPartnerDescription(),
				"123 456 789", "5550100",
				new Date().toString(),
				signature1, signature2,
				Connection.getInstance().getAccessToken().getUsername(),
				String.valueOf(amount));
	}

	/**
	 * Callers that read show, seat or text fields from this Printable must handle null here and in
	 * the other text and date getters.
	 */
	@Override
	public String getShow() {

		return null;
	}

	@Override
	public long getSeatID() {

		return 0;
	}

	@Override
	public long getBillettID() {

		return 0;
	}

	@Override
	public boolean hasRegistration() {

		return false;
	}

	@Override
	public String getName() {

		return null;
	}

	@Override
	public String getHeading() {

		return null;
	}

	@Override
	public String getSal() {

		return null;
	}

	@Override
	public boolean isSeatTicket() {

		return false;
	}

	@Override
	public Date getDato() {

		return null;
	}

	@Override
	public Date getStart() {

		return null;
	}

	@Override
	public Date getFinishedDateTime() {

		return null;
	}

	@Override
	public String getKategori() {

		return null;
	}

	@Override
	public float getPrice() {

		return 0;
	}

	@Override
	public Date getSolgt() {

		return null;
	}

	@Override
	public long getPartnerID() {

		return 0;
	}

	@Override
	public long getShowID() {

		return 0;
	}

	@Override
	public String getRow() {

		return null;
	}

	@Override
	public String getSeat() {

		return null;
	}

	@Override
	public String getSoldBy() {

		return null;
	}

	@Override
	public String getReklame1() {

		return null;
	}

	@Override
	public String getReklame2() {

		return null;
	}
}
