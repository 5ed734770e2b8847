/*
 * Models one show ticket: it is built for a sale, loaded from a query row, stored in the
 * ixshow_tickets table and turned into a text string for a ticket printer. A ticket is built in
 * one of four ways: test constructors that fill placeholder values, sale constructors that copy
 * from a Show, Category and optional Seat, a counter-ticket constructor that negates an existing
 * ticket, or loadData, which reads a row selected with SQL_PREFIX or SQL_PREFIX_DX. create inserts
 * the row and, if the ticket has no ticket number, derives one from the new row id; save writes
 * back the fields that change later. getPrintString picks a seat layout or a general layout and
 * fits each value to a fixed width with the helper methods. Two ids coexist: billettID is the
 * table row id and ticketID is the printed ticket number.
 */
package com.dx.ebillett.models;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.printer.PrintException;
import com.dx.ebillett.printer.Printable;
import com.dx.ebillett.printer.Printer;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JLabel;

public class TicketVar extends DataObject implements Printable {

	/**
	 * Short time format, returned by getTidFormat; the printed ticket text is formatted through
	 * TextUtil instead.
	 */
	private DateFormat tidFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
	/**
	 * Short date with medium time; formatDateTime and getTidDatoFormat use it.
	 */
	private DateFormat tidDatoFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM);
	
	/**
	 * The leading columns must keep this order, because loadData reads the first 22 of them by
	 * position (navn through heading) and the rest by name. Seats, seat groups, sections and
	 * receipts are left-joined, so tickets without a seat or receipt still come back with NULLs in
	 * those columns. The text ends inside the where clause, so callers append further conditions
	 * starting with "and".
	 */
	public static final String SQL_PREFIX = "select ixpartner.navn, ixshow_prices.text, ixshow.sal, "
	+ " ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato, "
	+ " ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, "
	+ " ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, "
	+ " ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, "
	+ " ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, "
	+ " ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, "
	+ " ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, "
	+ " used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, "
	+ " ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, "
	+ " Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, "
	+ " ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, "
	+ " Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, "
	+ " ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from ixshow left join ixshow_sale "
	+ " on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets "
	+ " left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) "
	+ " left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id "
	+ " where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id ";
	
	/**
	 * Keeps the same leading column order as SQL_PREFIX so that loadData reads both. info_bsalg is
	 * selected as an empty string, so tickets loaded this way get empty advert lines. Prices match
	 * on stdprice_id and partner, and the receipt is an inner match on id and arr_nr, so only
	 * tickets linked to a receipt are returned.
	 */
	public static final String SQL_PREFIX_DX = "select ixpartner.navn, ixshow_prices.text, ixshow.sal, "
		+ " ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato, "
		+ " ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, '' as info_bsalg, "
		+ " ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, "
		+ " ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, "
		+ " ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, "
		+ " ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, "
		+ " ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, "
		+ " used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.purchase_item_id, ixshow_tickets.transaksjons_id, "
		+ " ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, "
		+ " Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, "
		+ " ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, "
		+ " Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, "
		+ " ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from ixshow, ixshow_prices, ixpartner, (((ixshow_tickets "
		+ " left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) "
		+ " left join Seksjon on Sete.seksjon_id = Seksjon.id) ,ebreceipt "
		+ " where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.stdprice_id = ixshow_prices.stdprice_id "
		+ " and ixshow_prices.arr_nr_dx = ebreceipt.arr_nr and ixshow_prices.partner_id = ixshow_tickets.p_id "
		+ " and ebreceipt.arr_nr = ixshow.arr_nr and ebreceipt.id = ixshow_tickets.ebreceipt_id and ixshow_tickets.p_id = ixshow.p_id ";
	
	private String sted, kategori, sal, show ;
	private Date start;
	
	/**
	 * Row id of the ticket in ixshow_tickets. It is set from the value Database.execute returns
	 * for the insert in create, or read in loadData; it stays 0 until then.
	 */
	private long billettID;
	
	/**
	 * Name of the hall section. The seat constructor fills it only when the hall has more than one
	 * section.
	 */
	private String salDel = "";
	
	private Date ferdig;
	private Date ferdigDato;
	
	private Date dato; // bare dato
	private Date solgt; // date and time ticket was sold
	/**
	 * Negated for counter tickets, and bound to both price and total_amount on insert.
	 */
	private float price;
	/**
	 * The two advert lines printed on the ticket, each kept to at most 40 characters by
	 * splitReklame or fyllReklame.
	 */
	private String reklame1, reklame2;
	private String inngang = "";
	/**
	 * Quantity. It is 1 for a sale and -1 for a counter ticket, and flipAntall negates it;
	 * printCategory prefixes the category with it only when it is above 1.
	 */
	private int antall;
	/**
	 * True when pay_way starts with 'C'; it prints an "e" marker on the ticket.
	 */
	private boolean soldOnWeb;
	private String c_no;
	/**
	 * Null for a new ticket. "A" marks it annulled, and getStatus turns null into an empty string.
	 */
	private String status;
	private boolean used;
	private int times_printed;
	private long partnerID;
	private long showID;
	private long priceID;
	private String heading;
	/**
	 * -1 means no seat. isSeatTicket tests for a value above 0, so the 0 that loadData gets for a
	 * NULL sete_id also counts as no seat.
	 */
	private long seatID = -1;
	private long user_id;
	/**
	 * -1 tells create to generate a printed ticket number after the insert.
	 */
	private long ticketID = -1;
	/**
	 * For a counter ticket, the row id of the ticket it reverses.
	 */
	private long refID;
	private String name;
	private String phone;
	private String email;
	
	/**
	 * Set by setUsed, and nothing shown resets it. Every later save on this object therefore also
	 * writes used_date_time = now().
	 */
	private boolean saveUsedDateTime = false;
	private Date usedDateTime;
	private long stdPriceID;
	
	private long reservationDetailID;
	/**
	 * Boxed so that "no transaction" can be null here. loadData stores -1 instead, and
	 * getTransactionID reports both cases as -1.
	 */
	private Long transactionID;
	
	/**
	 * -1 when the ticket has no customer.
	 */
	private long kundeID = -1;
	
	/**
	 * Seat group name or the ticket's own row text, parsed by the getRad helpers as a name
	 * followed by a number after the last space.
	 */
	private String row;
	private String seatDescription;
	private long seatNumber;
	
	private String mvaText;
	private int mvaAmount;
	private int mvaPercent;
	
	private Date expiration;
	
	private long ebreceiptID;
	private String pay_way;
	/**
	 * Written by save only. create takes the register number from CashRegisterManager instead.
	 */
	private long cashRegister;
	private long personID;
	/**
	 * Nullable, so save writes SQL NULL when it was never loaded or set.
	 */
	private Long usedBy;
    private Long supplierID;
	private long purchaseItemID;

	/**
	 * Test ticket with the given row id, used by main to print sample tickets.
	 */
	public TicketVar (long billettID) {
		fillTestTicket(billettID);
	}
	
	public TicketVar () {
		fillTestTicket(9092001L);
	}
	
	/**
	 * Sets only the id and title; every other field keeps its default value.
	 */
	public TicketVar (long billettID, String show) {
		this.billettID = billettID;
		this.show = show;
	}
	
	/**
	 * Fills placeholder values for a printable test ticket. pay_way has not been assigned at this
	 * point, so soldOnWeb always ends false.
	 */
	private void fillTestTicket(long billettID)  {
		heading = "Test";
		sted = "";
		kategori = "";
		sal = "";
		show = "Test Billett";
		Date now = new Date();
		start = now;
		this.billettID = billettID;
		ferdig = now;
		ferdigDato = now;
		dato = now ;
		// fyllReklame splits the 23-character text at the first space at or after index 11. That
		// gives "Dette er en" and "testbillett".
		fyllReklame("Dette er en testbillett");
		price = 0;
		solgt = now;
		antall = 1;
		soldOnWeb = pay_way != null && pay_way.length() > 0 && pay_way.charAt(0) == 'C';
		c_no = "";
	}
	
	public boolean isAnnulled() {
		return status != null && status.equals("A");
	}
	
	/**
	 * Sale without a seat, customer details, reservation, transaction or customer.
	 */
	public TicketVar (Show show, Category category, long userID) {
		this(show, category, userID, null, null, null, null, null, null);
	}
	
	public TicketVar (Show show, Category category, long userID, String name, String phone, String email, ReservationDetail detail, SaleTransaction transaction, Kunde kunde) {
		this(show, category, userID, null, name, phone, email, detail, transaction, kunde);
	}
	
	/**
	 * Builds the counter ticket for an existing one. It copies the show and seat data, negates the
	 * price, sets antall to -1 and resets status, used and times_printed. It keeps the same
	 * printed ticketID and points refID at the original row id. billettID stays 0 until create
	 * inserts the new row.
	 */
	public TicketVar (TicketVar annulled, long user_id, SaleTransaction transaction) {
		 sted = annulled.sted;
		 kategori = annulled.kategori;
		 sal = annulled.sal;
		 show = annulled.show;
		 start = annulled.start;
		 
		 ferdig = annulled.ferdig;
		 ferdigDato = annulled.ferdigDato;
		 dato = annulled.dato ;
		 
		 
		 price = annulled.price * -1;
		 reklame1 = annulled.reklame1;
		 reklame2 = annulled.reklame2;
		 antall = -1;
		 soldOnWeb = annulled.soldOnWeb;
		 c_no = annulled.c_no;
		 used = false;
		 times_printed = 0;
		 partnerID = annulled.partnerID;
		 showID = annulled.showID;
		 priceID = annulled.priceID;
		 status = null;
		 heading = annulled.heading;
		 seatID = annulled.seatID;
		 
		 this.user_id = user_id;
		 
		 refID  = annulled.billettID;
		 ticketID = annulled.ticketID;
		 
		 name = annulled.name;
		 phone = annulled.phone;
		 email = annulled.email;
		 
		 stdPriceID = annulled.stdPriceID;
		 reservationDetailID = annulled.reservationDetailID;
		 if (transaction != null)
			 transactionID = transaction.getID();
		 kundeID = annulled.kundeID;

		 seatNumber = annulled.seatNumber;
		 row = annulled.row;
		 seatDescription = annulled.seatDescription;
		 
		 ebreceiptID = annulled.ebreceiptID;
		 pay_way = annulled.pay_way;
		 personID = annulled.personID;
	 }

	/**
	 * Seat sale without customer details, reservation, transaction or customer.
	 */
	public TicketVar (Show show, Category category, long userID, Seat seat) {
		this(show, category, userID, seat, null, null, null, null, null, null);
	}
	
	/**
	 * Main sale constructor: copies display fields from the show and category and fills the seat
	 * fields only when a seat is given. reservationDetailID, transactionID and kundeID keep their
	 * defaults when their argument is null.
	 */
	public TicketVar (Show show, Category category, long userID, Seat seat, String name, String phone, String email, ReservationDetail detail, SaleTransaction transaction, Kunde kunde) {
		this.name = name;
		this.phone = phone;
		this.email = email;
		
		 sted = show.getHeading();
		 kategori = category.getTekst();
		 sal = show.getSal();
		 this.show = show.getTittel();
		 start = show.getStartDateTime();
		 
		 ferdig = show.getSlutt();
		 ferdigDato = show.getFinishedDate();
		 dato = show.getDato() ;
		 
		 price = category.getPrice();
		 
		 if (detail != null)
			 reservationDetailID = detail.getId();
		 
		 // The show's ticket info text becomes the advert lines. Text over 40 characters is split
		 // in two, and null becomes two empty lines.
		 reklame1 = show.getBillettInfo();
		 
		 if (reklame1 != null) {
			 if (reklame1.length() > 40) {
				 splitReklame();
			 } else {
				 reklame2 = "";
			 }
		 }
		 else {
			 reklame2 = reklame1 = "";
		 }
		 
		 antall = 1;
		 soldOnWeb = false;
		 c_no = null;
		 used = false;
		 times_printed = 0;
		 partnerID = show.getPartnerID();
		 showID = show.getShowID();
		 priceID = category.getPriceID();
		 status = null;
		 heading = show.getHeading();
		 if (heading == null || heading.length() == 0)
			 heading = sted;
		 
		 this.user_id = userID;
		 
		 stdPriceID = category.getStandardPriceID();
		 
		 if (transaction != null)
			 transactionID = transaction.getID();
		 
		 if (kunde != null)
			 kundeID  = kunde.getId();
		 
		 if (seat != null) {

			 // The seat group name, when present, is used as the row text.
			 SeatGroup group = SectionInternalModel.getInstance().getGroup(seat);
			 if (group != null)
				 row = group.getName();
			 
			 String dscr = seat.getDescription();
			 if (dscr == null || dscr.length() == 0)
				 dscr = "Sete";
			 seatDescription = dscr;
			 
			 seatID = seat.getId();
			 seatNumber = seat.getNumber();

			// This local sal is a SalVersjon and hides the String field of the same name. salDel
			// is filled only when that hall version has more than one section, so single-section
			// halls print no section name.
			SalVersjon sal = SectionInternalModel.getInstance().getSalVersjon(show.getSalID());
			 if (SectionInternalModel.getInstance().getSections(sal).size() > 1) {
				 Section section = SectionInternalModel.getInstance().getSection(seat);
				 salDel = section.getDescription();
			} 
		} else {
			// Marks the ticket as unseated for isSeatTicket and the print layout.
			seatID = -1;
		}
         
		mvaAmount = category.getMvaBelop();
		mvaText = category.getMvaText();
		mvaPercent = category.getMvaProsent();
		
	}
	
	public long getPurchaseItemID() {
		return purchaseItemID;
	}

	public String getHeading() {
		return heading;
	}

	/**
	 * Negates the quantity, e.g. 1 becomes -1.
	 */
	public void flipAntall() {
		antall  *= -1;
	}

	public String getCreditCardNumber() {
		return c_no;
	}
	
	public String getKategori() {
		return kategori;
	}

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }

    public Long getSupplierID() {
        return supplierID;
    }

    public void setSupplierID(Long supplierID) {
        this.supplierID = supplierID;
    }

    public long getUser_id() {
		return user_id;
	}
	
	public String getShow() {
		return show;
	}
	
	private void splitReklame() {

		 //splitt reklame
		 int index = -1;
		 for (int i=39;i>=0;i--) {
			 if (reklame1.charAt(i) == ' ') {
				 index = i;
				 break;
			 }
		 }
		 
		 if (index > 0) {
			 reklame2 = reklame1.substring(index + 1, Math.min(reklame1.length(), 80));
			 
			 if (reklame2.length() > 40)
				 reklame2 = reklame2.substring(0,40);
			 
			 reklame1 = reklame1.substring( 0, index);
		 } else {
			 reklame2 = reklame1.substring( 40, Math.min(reklame1.length(), 80));
			 reklame1 = reklame1.substring( 0, 40);
		 }
		 
	}
	
	/**
	 * Splits the text at the first space at or after its midpoint, dropping that space; null or
	 * empty text gives two empty lines.
	 */
	private void fyllReklame(String text) {
		if (text != null && text.length() > 0 ) {
			int middle = text.length() / 2;
			int line2Index = text.indexOf(' ', middle);
			reklame1 = text.substring(0, line2Index);
			reklame2 = text.substring(line2Index+1);
			
		} else {
			reklame2 = reklame1 = "";
		}
	}
	
	/**
	 * Each printed value becomes one newline-ended line cut to the given width; e.g. "ABCDEFGHIJ"
	 * at width 7 gives "ABCDEFG\n".
	 */
	private String ensureWidth (String s, int length) {
		if (s.length() > length)
			return s.substring(0, length) + "\n";
		return s + "\n";
	}
	
	/**
	 * With antall 3 and kategori "Voksen" the result is "3 Voksen"; 1 or a negative count prints
	 * the category alone.
	 */
	private String printCategory() {
		return antall > 1 ? antall + " " + kategori : kategori;
	}
	
	private String formatDateTime (Date date) {
		return tidDatoFormat.format(date);
	}
	
	/**
	 * Day and month without padding. Calendar months start at 0, hence the +1; 5 March gives
	 * "5/3". Uses the default time zone.
	 */
	private String formatDateShort(Date dato) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(dato);
		return cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1);
	}
	
	/**
	 * Three-letter weekday, then day/month in the same form as formatDateShort.
	 */
	private String formatDateMedium(Date dato) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(dato);
		
		StringBuffer buf = new StringBuffer();
		
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
			case GregorianCalendar.SUNDAY:
				buf.append("S\u00ef\u00bf\u00bdN");
				break;
			case GregorianCalendar.MONDAY:
				buf.append("MAN");
				break;
			case GregorianCalendar.TUESDAY:
				buf.append("TIR");
				break;
			case GregorianCalendar.WEDNESDAY:
				buf.append("ONS");
				break;
			case GregorianCalendar.THURSDAY:
				buf.append("TOR");
				break;
			case GregorianCalendar.FRIDAY:
				buf.append("FRE");
				break;
			case GregorianCalendar.SATURDAY:
				buf.append("L\u00ef\u00bf\u00bdR");
				break;
		}
	
		buf.append(" ").append(cal.get(Calendar.DAY_OF_MONTH)).append("/").append(cal.get(Calendar.MONTH) + 1);
		
		return buf.toString();

	}
	
	/**
	 * Full weekday, day of month and month name, with no year.
	 */
	private String formatDateLong(Date d) {
		
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d);
		
		StringBuffer buf = new StringBuffer();
		
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case GregorianCalendar.SUNDAY:
			buf.append("S\u00ef\u00bf\u00bdNDAG");
			break;
		case GregorianCalendar.MONDAY:
			buf.append("MANDAG");
			break;
		case GregorianCalendar.TUESDAY:
			buf.append("TIRSDAG");
			break;
		case GregorianCalendar.WEDNESDAY:
			buf.append("ONSDAG");
			break;
		case GregorianCalendar.THURSDAY:
			buf.append("TORSDAG");
			break;
		case GregorianCalendar.FRIDAY:
			buf.append("FREDAG");
			break;
		case GregorianCalendar.SATURDAY:
			buf.append("L\u00ef\u00bf\u00bdRDAG");
			break;
		}
		
		buf.append(" ").append(cal.get(Calendar.DAY_OF_MONTH)).append(" ");
		
		switch (cal.get(Calendar.MONTH)) {
		case GregorianCalendar.JANUARY:
			buf.append("JANUAR");
			break;
		case GregorianCalendar.FEBRUARY:
			buf.append("FEBRUAR");
			break;

		case GregorianCalendar.MARCH:
			buf.append("MARS");
			break;
		case GregorianCalendar.APRIL:
			buf.append("APRIL");
			break;
		case GregorianCalendar.MAY:
			buf.append("MAI");
			break;
		case GregorianCalendar.JUNE:
			buf.append("JUNI");
			break;
			
		case GregorianCalendar.JULY:
			buf.append("JULI");
			break;
		case GregorianCalendar.AUGUST:
			buf.append("AUGUST");
			break;
		case GregorianCalendar.SEPTEMBER:
			buf.append("SEPTEMBER");
			break;
		case GregorianCalendar.OCTOBER:
			buf.append("OKTOBER");
			break;
			
		case GregorianCalendar.NOVEMBER:
			buf.append("NOVEMBER");
			break;
		case GregorianCalendar.DECEMBER:
			buf.append("DESEMBER");
			break;
		}
		return buf.toString();
	}
	
	/**
	 * Returns the printed ticket number, not the row id; getID returns the row id.
	 */
	public long getBillettID() {
		return ticketID;
	}

	public long getID() {
		return billettID;
	}

	public int getAntall() {
		return antall;
	}

	/**
	 * Reads a row from a query built on SQL_PREFIX or SQL_PREFIX_DX. The positional reads depend
	 * on that column order, and everything after heading is read by name. indx is advanced on
	 * every path, including null columns and skipped ones, so later positions stay aligned.
	 */
	protected void loadData(ResultSet result) throws SQLException {
		
		int indx = 1;
		
		sted = result.getString(indx++);
		kategori = result.getString(indx++);
		sal = result.getString(indx++);
		show = result.getString(indx++);
		if (result.getObject(indx) != null)
			start = new Date(result.getTime(indx++).getTime());
		else 
			indx++;
		billettID = result.getLong(indx++);
		// Only the time of day comes from ferdig_kl; the date part is read separately from
		// ferdig_dato and joined in getFinishedDateTime.
		ferdig = result.getTime(indx++);
		ferdigDato = result.getDate("ferdig_dato");
		
		dato = result.getDate(indx++);
		indx++; // billettreklame is not read
		price = result.getFloat(indx++);

		// indx++ is evaluated before getTimestamp runs, so the position has already moved on if
		// the read throws. The next read then still lands on the advert column. A NULL sale time
		// becomes the epoch.
		try {
			
			Timestamp dateTimeSold = result.getTimestamp(indx++);
			if (dateTimeSold != null)
				solgt = new Date(dateTimeSold.getTime());
			else 
				solgt= new Date(0);

		} catch (SQLException e) {
			// Falls back to the receipt date selected as edato.
			solgt = result.getTimestamp("edato");
		}
		// The advert lines come from info_bsalg, split the same way as in the sale constructor.
		reklame1 = result.getString(indx++);
		
		 if (reklame1 != null) {
			 if (reklame1.length() > 40) {
				 splitReklame();
			 } else {
				 reklame2 = "";
			 }
		 }
		 else {
			 reklame2 = reklame1 = "";
		 }
		
		antall = result.getInt(indx++);
		pay_way = result.getString(indx++);
		soldOnWeb = pay_way != null && pay_way.length() > 0 && pay_way.charAt(0) == 'C';
		c_no = result.getString(indx++);
		used = result.getBoolean(indx++);
		times_printed = result.getInt(indx++);
		partnerID = result.getLong(indx++);
		showID = result.getLong(indx++);
		priceID = result.getLong(indx++);
		status = result.getString(indx++);
		
		heading = result.getString(indx++);
		if (heading == null || heading.length() == 0)
			heading = sted;
		
		// getLong returns 0 for NULL, so an unseated loaded ticket has seatID 0.
		seatID = result.getLong("sete_id");
		user_id = result.getLong("user_id");
		ticketID = result.getLong("ticket_id");
		// Rows without a separate ticket number print their row id instead.
		if (ticketID == 0)
			ticketID = billettID;
		refID = result.getLong("ref_id");
		name = result.getString("deltaker_navn");
		phone = result.getString("deltaker_telefon");
		email = result.getString("deltaker_epost");
		
		usedDateTime = result.getTimestamp("used_date_time");
		reservationDetailID = result.getLong("reservasjon_detail_id");
		
		// A NULL transaction is stored as -1 rather than null.
		if (result.getObject("transaksjons_id") == null)
			transactionID = -1l;
		else 
			transactionID = result.getLong("transaksjons_id");
		
		// Prefers the number from the joined seat and falls back to the ticket's own seat column;
		// the same goes for row below.
		if (result.getObject("seat_number") != null)
			seatNumber = result.getLong("seat_number");
		else
			seatNumber = result.getLong("seat");
			
		row = result.getString("group_name");
		if (row == null)
			row = result.getString("row");

		seatDescription = result.getString("seat_description");
		if (seatDescription == null)
			seatDescription = "Sete";
		
		mvaText = result.getString("mva_tekst");
		mvaAmount = result.getInt("mva_belop");
		mvaPercent = result.getInt("mva_sats");
		
		if (result.getObject("dato_utgaar") != null)
			expiration = result.getDate("dato_utgaar");
		
		salDel = result.getString("saldel");
		if (salDel == null)
			salDel = "";
		this.ebreceiptID = result.getLong("ebreceipt_id");
		this.personID = result.getLong("person_id");
		
		purchaseItemID = result.getLong("purchase_item_id");
		cashRegister = result.getLong("kasse_nr");
		usedBy = result.getObject("used_by") == null ? null : result.getLong("used_by");
		supplierID = result.getObject("leverandor_id") == null ? null : result.getLong("leverandor_id");

	}

	public void setRefID(long refID) {
		this.refID = refID;
	}

	/**
	 * Always false, so this type reports no changes through isChanged.
	 */
	public boolean isChanged(DataObject object) {
		return false;
	}
	
	public long getSeatID () {
		return seatID;
	}

	/**
	 * args[0] and args[1] are bound to by_partner_id and location_pos, so at least two arguments
	 * are required. An optional third Date becomes the sale time. Otherwise the database uses
	 * now() and solgt is set from the local clock just after the insert.
	 */
	public void create(Object... args) throws DatabaseException {
		if (args.length > 2) {
            solgt = (Date) args[2];
        	billettID = Database.execute("insert into ixshow_tickets (p_id, show_id, antall, "
    		+ "price_id, stdprice_id, price, total_amount, user_id, kasse_nr, "
    		+ "by_partner_id, location_pos, date_time_sold, sete_id, status, pay_way, "
    		+ "ticket_id, ref_id, deltaker_navn, deltaker_telefon, deltaker_epost, "
    		+ "reservasjon_detail_id, transaksjons_id, kunde_id, ebreceipt_id)  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
    		new Object[]{partnerID, showID, antall, priceID, stdPriceID, price, price, user_id, 
            		CashRegisterManager.getInstance().getCashRegisterNumber(), args[0], args[1], solgt, seatID, status, pay_way, ticketID,
            		refID, name, phone, email, reservationDetailID, transactionID, kundeID, ebreceiptID} );
		}
		else {
			billettID = Database.execute( "insert into ixshow_tickets (p_id, show_id, antall, "
					+ "price_id, stdprice_id, price, total_amount, user_id, kasse_nr, "
					+ "by_partner_id, location_pos, date_time_sold, sete_id, status, pay_way, "
					+ "ticket_id, ref_id, deltaker_navn, deltaker_telefon, deltaker_epost, "
					+ "reservasjon_detail_id, transaksjons_id, kunde_id, ebreceipt_id)  values "
					+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now(), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] {partnerID, showID, antall, priceID, stdPriceID, price, price, user_id, 
		    		CashRegisterManager.getInstance().getCashRegisterNumber(), args[0], args[1], seatID, status, pay_way, ticketID,
		    		refID, name, phone, email, reservationDetailID, transactionID, kundeID, ebreceiptID		
				});
			solgt = new Date();
		}
        // A new printed number is the row id times 100 plus Util.random(99). For row 1234 and a
        // random value of 57 that gives 123457. It is stored with a second update statement.
        if (ticketID < 0) {
        	ticketID = (billettID * 100) + Util.random(99);
			Database.execute("update ixshow_tickets set ticket_id = ? where id = ?",
				new Object[]{ticketID, billettID});
        }
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update ixshow_tickets set status = ?, used = ?, times_printed = ?, ticket_id = ?, "
				+ "ref_id = ? " + (saveUsedDateTime ? ", used_date_time = now()" : "") 
				+ ", kasse_nr = ?, person_id = ?, used_by = ?, leverandor_id = ?, purchase_item_id = ? where id = ?", 
				new Object[]{status, used, times_printed, ticketID, refID, cashRegister,
				personID, usedBy, supplierID, purchaseItemID, billettID});
	}

	public void setPurchaseItemID(long purchaseItemID) {
		this.purchaseItemID = purchaseItemID;
	}

	@Override
	public void delete() throws DatabaseException {
		// Deletes by row id, so it affects nothing while billettID is still 0.
		Database.execute("delete from ixshow_tickets where id = ?", new Object[]{billettID});
	}
	
	@Override
	public void update(DataObject object) {
	}
	
    /**
     * Identity is the row id alone. Two tickets not yet inserted both have id 0, so they are equal
     * and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TicketVar ticketVar = (TicketVar) o;

        if (billettID != ticketVar.billettID)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does.
        return (int) (billettID ^ (billettID >>> 32));
    }
    
    /**
     * Also arms saveUsedDateTime, so the next save stamps used_date_time.
     */
    public void setUsed(boolean used) {
		this.used = used;
		saveUsedDateTime = true;
	}

	public void updateTimesPrinted() {
		times_printed++;
	}

	public int getTimesPrinted() {
		return times_printed;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getPartnerID() {
		return partnerID;
	}

	public long getShowID() {
		return showID;
	}

	public long getPriceID() {
		return priceID;
	}

	public float getPrice() {
		return price;
	}

	public String getStatus() {
		return status == null ? "" : status;
	}

	public boolean isUsed() {
		return used;
	}

	public void setTicketID(long ticketID) {
		this.ticketID = ticketID;
	}

	public void setBillettID(long billettID) {
		this.billettID = billettID;
	}
	
	public DateFormat getTidFormat() {
		return tidFormat;
	}

	public String getSted() {
		return sted;
	}

	public String getSal() {
		return sal;
	}
	
	public boolean isSeatTicket() {
		return seatID > 0;
	}

	public Date getStart() {
		return start;
	}
	
	/**
	 * Joins the finish date and the finish time, which are stored apart.
	 */
	public Date getFinishedDateTime() {
		return Util.merge(ferdigDato, ferdig);
	}
	
	public String getSalDel() {
		return salDel;
	}

	public Date getFerdig() {
		return ferdig;
	}

	public Date getDato() {
		return dato;
	}

	public Date getSolgt() {
		return solgt;
	}

	public String getReklame1() {
		return reklame1;
	}

	public String getReklame2() {
		return reklame2;
	}

	public String getInngang() {
		return inngang;
	}

	public boolean isSoldOnWeb() {
		return soldOnWeb;
	}

	public String getC_no() {
		return c_no;
	}

	public DateFormat getTidDatoFormat() {
		return tidDatoFormat;
	}

	/**
	 * With mvaAmount 100 and mvaPercent 25, this reads "Inkl mva 25% av 100,-: " followed by
	 * TextUtil.format(25.0). An amount of 0 prints the fixed tax-free line.
	 */
	private String getMvaText() {
		if (mvaAmount == 0)
			return "Mva kr 0/avgiftsfritt";
		else
			return String.format("Inkl mva %d%% av %d,-: %s", mvaPercent, mvaAmount, TextUtil.format(mvaAmount * (float)mvaPercent / 100));
	}
	
	/**
	 * "Rad 12" gives "R-12" (first letter, dash, number, upper case). A row with no number, e.g.
	 * "Balkong", gives its first three characters "Bal", not upper-cased.
	 */
	private String getRadShort () {
		if (row == null)
			return "";
		
		if (hasRowNumber()) {
			String name = row;
			name = name.charAt(0) + "-" + getRowNumber();
			return name.toUpperCase();
		} else {
			String name = row;
			int chars = Math.min(3, name.length());
			return name.substring(0, chars);
		}
	}
	
	/**
	 * Text after the last space, e.g. "12" from "Rad 12". If no space is found past index 0, the
	 * whole row is returned.
	 */
	private String getRowNumber() {
		if (row == null)
			return "";
		
		int index = row.lastIndexOf(" ");
		
		if (index > 0)
			return row.substring(index + 1);
		else
			return row;
	}
	
	/**
	 * True only when the text after the last space parses as an int; a row without a space gives
	 * false.
	 */
	private boolean hasRowNumber() {
		if (row == null)
			return false;
		
		if (row != null) {
			int index = row.lastIndexOf(" ");
			if (index >= 0) {
				try {
					Integer.parseInt(row.substring(index + 1));
					return true;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		} 
		
		return false;
	}
	
	/**
	 * Text before the last space, or the whole row if no space is found past index 0.
	 */
	private String getRowName() {
		if (row == null)
			return "";
		
		int index = row.lastIndexOf(" ");
		
		if (index > 0) {
			return row.substring(0, index);
		} else
			return row;
	}
	
	/**
	 * "Parkett 7" gives "PARK   7": up to four name characters padded to 4, a space, then the
	 * number right-aligned in 3. A row without a number is left-padded to 8, e.g. "BALKONG ".
	 */
	private String getRad() {
		
		if (row == null)
			return "";

		if (hasRowNumber()) {
			String name = getRowName();
			String rowNumber = getRowNumber();
			return String.format("%-4s %3s", name.substring(0, Math.min(4, name.length())), rowNumber).toUpperCase();
		} else {
			return String.format("%-8s", row).toUpperCase();
			
		}
	}
	
	/**
	 * The first line differs between seat and general tickets. After it, each value is one
	 * newline-ended line in the order the printer layout expects, so adding, dropping or
	 * reordering a line shifts every later field. Seat tickets print the seat, row and section;
	 * general tickets print the entry text and the medium weekday date. Both pad the ticket number
	 * to 13 digits with zeros.
	 */
	public String getPrintString () {

		if (isSeatTicket()) {
			
			return "\nFR\"B1\"" + 
			 "\n?\n" +
			 ensureWidth(getHeading().toUpperCase(), 23) +
			 ensureWidth(printCategory().toUpperCase(), 7) +
			 ensureWidth(getSal().toUpperCase(), 12 ) +
			 ensureWidth(getShow().toUpperCase(), 30) +
			 ensureWidth("KL." + TextUtil.formatTime(getStart()), 8) +
			 ensureWidth(TextUtil.format(getBillettID(), '0', 13), 13) +
			 ensureWidth(getSalDel().toUpperCase(), 15) + 
			 ensureWidth("FERDIG CA." + TextUtil.formatTime(getFerdig()), 20) +
			 ensureWidth(TextUtil.getDateStringForPeriode(Util.merge(dato, start), Util.merge(ferdigDato, ferdig)).toUpperCase(), 20) +
			 getRad() + "\n" +
			 seatDescription.toUpperCase() + " " + "\n" +
			 ensureWidth(getReklame1(), 40) +
			 ensureWidth(getReklame2(), 40) +
			 ensureWidth("KR." + TextUtil.format(getPrice()), 7) +
			 ensureWidth("Solgt " + TextUtil.formatDateTime(getSolgt()), 23) +
			 "7\n" +
			 ensureWidth(getKategori(), 4) + 
			 "\n" + 
			 ensureWidth(TextUtil.getDateStringForPeriode(Util.merge(dato, start), Util.merge(ferdigDato, ferdig)).toUpperCase(), 14) + 
			 TextUtil.formatTime(getStart()) + "\n" + 
			 getRadShort() + "\n" + 
			 ensureWidth(TextUtil.format(getPrice()), 4) +
			 ensureWidth(formatDateShort(getDato()), 5) + (isSoldOnWeb() ? "e\n" : " \n") + 
			 ensureWidth(getMvaText(), 30) + // mva
			 TextUtil.format(seatNumber, ' ', 3) + "\n" + getBillettID();
		} else {

			
			return "\nFR\"B2\""+ 
				 "\n?\n" + ensureWidth(heading.toUpperCase(), 23) +
				 ensureWidth(printCategory().toUpperCase(), 20) +
				 ensureWidth(sal.toUpperCase(), 30) +
				 ensureWidth(show.toUpperCase(), 30) +
				 ensureWidth("KL." + TextUtil.formatTime(start), 8) +
				 ensureWidth(TextUtil.format(ticketID, '0', 13), 13) +
				 ensureWidth(salDel.toUpperCase(), 15) +
				 ("") + "\n" + 
				 ensureWidth(TextUtil.getDateStringForPeriode(Util.merge(dato, start), Util.merge(ferdigDato, ferdig)).toUpperCase(), 20) +
				 "00\n00\n" +
				 ensureWidth(reklame1, 40) +
				 ensureWidth(reklame2, 40) +
				 ensureWidth("KR." + TextUtil.format(price), 8) +
				 ensureWidth("Solgt " + TextUtil.formatDateTime(solgt) + " OPERID LOKID", 30) +
				 "Y\n" +
				 ensureWidth(printCategory().toUpperCase(), 4) +
				 ensureWidth(inngang.toUpperCase(), 15) +
				 ensureWidth(formatDateMedium(dato), 14) + // 14er dato format uten årstall
				 ensureWidth(TextUtil.formatTime(start), 5) + 
				 "00\n" +
				 ensureWidth("KR." + price, 5) +
				 formatDateShort(dato) + "\n" + (soldOnWeb ? "e" : " ") + "\n" +
				 getMvaText() + "\n" + // mva
				 (name != null ? name : "");
		 }
	}

	public String getName() {
		return name;
	}

	/**
	 * True when a participant name is present and not empty.
	 */
	public boolean hasRegistration() {
		return name != null && name.length() > 0;
	}

	/**
	 * Prints three test tickets, with ids 100 to 102, through the configured printer.
	 * PrinterManager must be initialised before getInstance, and the main frame is set before
	 * printing. On failure the job is cancelled and the label shows the error, plus the unprinted
	 * tickets for a PrintException.
	 */
	public static void main(String[] args) throws Exception {
		ArrayList<TicketVar> tickets = new ArrayList<>();
		
		for (int i=0;i<3;i++)
			tickets.add(new TicketVar(i+100) );

		PrinterManager.initialize();		

		JLabel label = new JLabel();
		GuiUtil.setMainFrame( GuiUtil.createFrame(label, 400, 300) );
		
		Printer printer = PrinterManager.getInstance().getPrinter();
		
		try {
			printer.print(tickets);
		} catch (Exception e) {
			printer.cancel();
			
			if (e instanceof PrintException)
				label.setText(e.getMessage() + ": Ikke skrevet ut: " + ((PrintException)e).getNotPrinted());
			else
				label.setText(e.getMessage());
		}
		
	}

	public Date getUsedDateTime() {
		return usedDateTime;
	}

	public long getTransactionID() {
		// no transaction is reported as -1, as when loaded from the database
		return transactionID == null ? -1L : transactionID;
	}

	public void setTransactionID(Long transactionID) {
		this.transactionID = transactionID;
	}

	public String getRow() {
		return row;
	}

	/**
	 * Seat description and number, e.g. "Sete 12".
	 */
	public String getSeat() {
		return String.format("%s %d", seatDescription, seatNumber);
	}

	/**
	 * The selling user's id as text.
	 */
	public String getSoldBy() {
		return String.valueOf(user_id);
	}

	public Date getExpiration() {
		return expiration;
	}

	public long getEbreceiptID() {
		return ebreceiptID;
	}

	public void setCashRegisterNumber(long cashRegister) {
		this.cashRegister = cashRegister;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getPersonID() {
		return personID;
	}

	public void setPersonID(long personID) {
		this.personID = personID;
	}

	/**
	 * Boxed on assignment, so save then writes a value instead of NULL.
	 */
	public void setUsedBy(long usedBy) {
		this.usedBy =  usedBy;
	}
}
