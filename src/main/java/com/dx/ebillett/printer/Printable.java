/*
 * Declares what each ticket in the list given to Printer.print must supply: the text the printer
 * receives, and the show, seat, sale, price and advertising values of that ticket.
 */
package com.dx.ebillett.printer;

import java.util.Date;

/**
 * A ticket (or receipt) the ticket printer can print. getPrintString is what is sent to the
 * printer; the other values are the ticket's fields.
 */
public interface Printable
{
	String getPrintString();

	String getShow();

	/**
	 * Both ids are longs, matching the database row ids they are compared with elsewhere.
	 */
	long getSeatID();

	long getBillettID();

	boolean hasRegistration();

	String getName();

	String getHeading();

	String getSal();

	boolean isSeatTicket();

	Date getDato();

	Date getStart();

	Date getFinishedDateTime();

	String getKategori();

	/**
	 * The price is a float, so amounts with øre carry float rounding.
	 */
	float getPrice();

	Date getSolgt();

	long getPartnerID();

	long getShowID();

	String getRow();

	String getSeat();

	String getSoldBy();

	String getReklame1();

	String getReklame2();
}
