/*
 * Models one sold ticket, loaded from a query that starts with SQL_PREFIX or SQL_PREFIX_DX; both
 * select the same column aliases, so loadData can read either. Only the used flag is written back,
 * by save, together with the user ID from the connection's access token. isChanged and update
 * compare and copy the print count, annulment and usage fields, and identity rests on id. Several
 * getters return substitute text when a value is missing.
 */
package com.dx.ebillett.models;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Ticket extends DataObject
{
	private String rad; 
	private String sete;
	private String show;
	private String user;
	private String partner;
	private java.util.Date dato;
	private java.util.Date tidspunkt;
	private java.util.Date solgt;
	private int antall;
	private String kategori;
	private long BID;
	private long ebreceiptID;
	private String sal;
	private String cc;
	private boolean used;
	private Date usedDateTime;
	private boolean annulled;
	private int timesPrinted;
	private Long personID;
	private Date annuledDateTime;
	/**
	 * Joins ixshow_tickets to itself through ref_id (alias i2) to get the annulment time and user.
	 * A user's full name from dxweb.user is preferred over the ixusers username, and only rows
	 * with antall > 0 are kept. The string ends inside the where clause, so text appended to it
	 * extends that clause.
	 */
	public static final String SQL_PREFIX = "select ixshow.sal as sal, ixshow.tittel as tittel, ixshow.heading as partner," +
		" Sete.number as sete, Sete.id as seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, Seatgroup.name as gruppe, if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, " +
		"if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, " +
		"i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall, " +
		"ixshow_prices.text as kategori, i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as epost, i1.used as used, i1.used_date_time" +
		" as used_date_time, i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id from (((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) left join ixusers on i1.user_id = ixusers.user_id)" +
		" left join Sete on i1.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join ixshow_tickets i2" +
		" on i1.ref_id = i2.id) left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id)" +
		" left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id" +
		" left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id" +
		" left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, ixshow, ixshow_prices where i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and i1.antall > 0";
	/**
	 * Fills seat_id with -1, sdesc with 'Sete', salversjon_id with 0 and status, user and
	 * annulled_by with null. Tickets from this query therefore load as not annulled, with user
	 * "[web]".
	 */
	public static final String SQL_PREFIX_DX = "select ixshow.sal, ixshow.tittel, ixshow.heading as partner, ixshow_tickets.seat as sete , -1 as seat_id,'Sete' as sdesc, null as status, 0 as salversjon_id, concat('Rad ', ebreceipt.rad) as gruppe, null as user, null as annulled_by, "+
		"ixshow_tickets.date_time_sold as solgt, ixshow.dato as dato, null as res_nr, ixshow.kl as kl, "+
		" ebreceipt.id as ebreceiptid, ixshow_tickets.antall as antall,ixshow_prices.text as kategori,\n"+
		"ixshow_tickets.times_printed as times_printed, ixshow_tickets.price, ixshow_tickets.id, ixshow_tickets.ticket_id as bid, "+
		"ixshow_tickets.c_no as cc, ebreceipt.mailadr as epost, ixshow_tickets.used as used, ixshow_tickets.used_by as used_by, ixshow_tickets.used_date_time as used_date_time, null as annulled_date_time, ixshow_tickets.person_id \n"+
		"from ixshow, ixshow_tickets, ixshow_prices, ebreceipt\n" +
		"where ixshow.arr_nr = ebreceipt.arr_nr and ixshow.p_id = ebreceipt.partner_id and "+
		"ebreceipt.id = ixshow_tickets.ebreceipt_id and ixshow_tickets.p_id = ixshow_prices.partner_id and ixshow_prices.arr_nr_dx = ixshow.arr_nr "+
		"and ixshow_tickets.stdprice_id = ixshow_prices.stdprice_id";
	private String epost;
	private String seatDescription;
	private String annulledBy;
	private long salID;
	private String resNr;
	private long seatID;
	private String price;
	private long id;
	private long usedBy;

	protected void loadData(ResultSet result) throws SQLException
	{
		rad = result.getString("gruppe");
		seatDescription = result.getString("sdesc");
		// sdesc "Balkong" and sete 12 give "Balkong 12"; a null or empty description falls back to
		// "Sete", and a null sete gives "".
		if (result.getObject("sete") != null)
		{
			sete = String.format("%s %d", (seatDescription != null && seatDescription.length() > 0) ? seatDescription : "Sete", result.getInt("sete"));
		}
		else
		{
			sete = "";
		}
		show = result.getString("tittel");
		user = result.getString("user");
		partner = result.getString("partner");
		dato = result.getDate("dato");
		tidspunkt = result.getTime("kl");
		solgt = result.getTimestamp("solgt");
		antall = result.getInt("antall");
		kategori = result.getString("kategori");
		BID = result.getLong("bid");
		ebreceiptID = result.getLong("ebreceiptid");
		cc = result.getString("cc");
		sal = result.getString("sal");
		epost = result.getString("epost");
		used = result.getBoolean("used");
		// getLong yields 0 when used_by is null.
		usedBy = result.getLong("used_by");
		usedDateTime = result.getTimestamp("used_date_time");
		String s = result.getString("status");
		// A ticket is annulled only when status equals "A"; a null status, as in the SQL_PREFIX_DX
		// query, means not annulled.
		annulled = s != null && s.equals("A");
		annuledDateTime = result.getTimestamp("annulled_date_time");
		timesPrinted = result.getInt("times_printed");
		annulledBy = result.getString("annulled_by");
		salID = result.getLong("salversjon_id");
		resNr = result.getString("res_nr");
		// A null seat_id becomes -1, the same value SQL_PREFIX_DX selects.
		if(result.getObject("seat_id") != null)
			seatID = result.getLong("seat_id");
		else
			seatID = -1;
		// price is read as a whole number and kept as the string TextUtil.format makes of it.
		price = TextUtil.format(result.getLong("price"));
		id = result.getLong("id");
		// JDBC getLong returns 0 for SQL NULL, so personID holds 0 rather than null when person_id
		// is null.
		personID = result.getLong("person_id");
	}

	public void save() throws DatabaseException
	{
		// Whatever used is set to, used_date_time becomes now() and used_by the current user, so
		// clearing the flag also stamps the time and user.
		Database.execute("update ixshow_tickets set used = ?, used_date_time = now(), used_by = ? where id = ?",
			new Object[] { used, Connection.getInstance().getAccessToken().getUserID(), id});
	}

	public void setUsed(boolean used)
	{
		this.used = used;
	}

	public String getResNr()
	{
		return resNr;
	}

	public int getTimesPrinted()
	{
		return timesPrinted;
	}

	public boolean isUsed()
	{
		return used;
	}

	public Date getUsedDateTime()
	{
		return usedDateTime;
	}

	public Long getPersonID()
	{
		return personID;
	}

	public boolean isChanged(DataObject object)
	{
		Ticket that = (Ticket)object;
		// Only fields that can change after the sale are compared.
		return isChanged(new Object[] {timesPrinted, annuledDateTime, annulledBy, annulled, used, usedDateTime}, new Object[] {that.timesPrinted, that.annuledDateTime, that.annulledBy, that.annulled, that.used, that.usedDateTime});
	}

	public void update(DataObject object)
	{
		Ticket that = (Ticket)object;
		timesPrinted = that.timesPrinted;
		annuledDateTime = that.annuledDateTime;
		annulledBy = that.annulledBy;
		annulled = that.annulled;
		used = that.used;
		usedDateTime = that.usedDateTime;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		Ticket ticket = (Ticket)o;

		if(id != ticket.id) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		return (int)(id ^ (id >>> 32));
	}

	public long getSalID()
	{
		return salID;
	}

	public String getSeatDescription()
	{
		return seatDescription;
	}


	public String getAnnulledBy()
	{
		// && binds before ||, so a non-empty name, or no annulment time, returns annulledBy as is.
		// A null or empty name with an annulment time gives "[dx]".
		return  (annulledBy != null && annulledBy.length() != 0 || annuledDateTime == null) ? annulledBy : "[dx]";
	}

	public String getRad()
	{
		return rad;
	}

	public String getSete()
	{
		return sete;
	}

	public String getShow()
	{
		return show;
	}

	public String getUser()
	{
		// A null or empty user gives "[web]".
		return  (user == null || user.length() == 0) ? "[web]" : user;
	}

	public String getPartner()
	{
		return partner;
	}

	public Date getDato()
	{
		return dato;
	}

	public Date getTidspunkt()
	{
		return tidspunkt;
	}

	public Date getSolgt()
	{
		return solgt;
	}

	public int getAntall()
	{
		return antall;
	}

	public String getKategori()
	{
		return kategori;
	}

	public long getBID()
	{
		return BID;
	}

	public long getEbreceiptID()
	{
		return ebreceiptID;
	}

	public String getCc()
	{
		return cc;
	}

	public boolean isSoldOnWeb()
	{
		// True for any non-null cc, an empty string included.
		return cc != null;
	}

	public boolean hasSeats()
	{
		// True whenever the gruppe column was not null.
		return rad != null;
	}

	public String getSal()
	{
		return sal;
	}

	public String getEpost()
	{
		return epost;
	}

	public boolean isAnnulled()
	{
		return annulled;
	}

	public Date getAnnuledDateTime()
	{
		return annuledDateTime;
	}

	public long getSeatID()
	{
		return seatID;
	}

	public String getPrice()
	{
		return price;
	}

	public long getID()
	{
		return id;
	}

	public long getUsedBy()
	{
		return usedBy;
	}

	public void updateTimesPrinted()
	{
		// Only the count in memory grows; save does not write times_printed.
		timesPrinted++;
	}

}
