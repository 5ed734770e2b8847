/*
 * Builds one participant from a row of the SQL query. loadData splits the stored name into first
 * and last name and copies the contact details, category, price, time of sale and printed flag.
 * Identity rests on the ticket id alone. isChanged and update add the printed flag to Person's
 * comparison, so a new card print counts as a change and is carried over.
 */
package com.dx.ebillett.registration;

import com.dx.db.DataObject;
import com.dx.efestival.model.Person;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * A participant registered on a ticket at the sale (ixshow_tickets.deltaker_*), with the ticket's
 * category, price and time of sale, and whether a participant card has been printed for it.
 */
public class TicketPerson extends Person
{
	/** The participants of sold, not annulled tickets; %s takes further "and ..." conditions. */
	public static final String SQL = "select ixshow_tickets.id as tid, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, "
			+ "ixshow_tickets.deltaker_epost, ixshow_prices.text, ixshow_tickets.price, ixshow_tickets.date_time_sold, "
			+ "exists (select 1 from ticket_card_print where ticket_card_print.ticket_id = ixshow_tickets.id) as printed "
			+ "from ixshow_tickets join ixshow on ixshow_tickets.show_id = ixshow.frs_id "
			+ "join ixshow_prices on ixshow_tickets.price_id = ixshow_prices.price_id "
			+ "where ixshow_tickets.antall > 0 and (ixshow_tickets.status is null or ixshow_tickets.status <> 'A') "
			+ "and ixshow_tickets.deltaker_navn is not null and ixshow_tickets.deltaker_navn <> '' %s "
			+ "order by ixshow_tickets.deltaker_navn";

	private long tid;
	private boolean printed;
	private String ticketCategory;
	private float price;
	private Date sold;

	protected void loadData(ResultSet result) throws SQLException
	{
		tid = result.getLong("tid");
		// The query excludes null and empty names, so trim always has a value. The split is at the
		// last space: "Kari Anne Nordmann" gives first name "Kari Anne" and last name "Nordmann",
		// while a single word "Kari" gives first name "Kari" and an empty last name.
		String name = result.getString("deltaker_navn").trim();
		int space = name.lastIndexOf(' ');
		setFirstName(space > 0 ? name.substring(0, space) : name);
		setLastName(space > 0 ? name.substring(space + 1) : "");
		// A null phone or e-mail becomes an empty string, so callers can use these values without
		// null checks.
		setMobilePhone(result.getString("deltaker_telefon") == null ? "" : result.getString("deltaker_telefon"));
		setEmail(result.getString("deltaker_epost") == null ? "" : result.getString("deltaker_epost"));
		ticketCategory = result.getString("text");
		price = result.getFloat("price");
		sold = result.getTimestamp("date_time_sold");
		// Comes from the exists subquery: true once any ticket_card_print row exists for this
		// ticket.
		printed = result.getBoolean("printed");
	}

	/** The ticket's row id (ixshow_tickets.id). */
	public long getTID()
	{
		return tid;
	}

	public boolean isPrinted()
	{
		return printed;
	}

	public String getTicketCategory()
	{
		return ticketCategory;
	}

	public float getPrice()
	{
		return price;
	}

	public Date getSold()
	{
		return sold;
	}

	public boolean isChanged(DataObject object)
	{
		TicketPerson that = (TicketPerson) object;
		// The cast assumes the other object is a TicketPerson; any other DataObject throws
		// ClassCastException.
		return printed != that.printed || super.isChanged(object);
	}

	public void update(DataObject object)
	{
		super.update(object);
		// Beyond Person's fields, only printed is copied; tid, category, price and sale time keep
		// their first loaded values.
		printed = ((TicketPerson) object).printed;
	}

	public boolean equals(Object o)
	{
		// Two rows for the same ticket are equal whatever their other fields, which keeps equals
		// consistent with hashCode.
		return o instanceof TicketPerson && ((TicketPerson) o).tid == tid;
	}

	public int hashCode()
	{
		// Folds the 64-bit id into 32 bits by XOR-ing its high half into the low half, the same
		// way Long.hashCode does.
		return (int) (tid ^ (tid >>> 32));
	}
}
