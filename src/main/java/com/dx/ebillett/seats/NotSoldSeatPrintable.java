/*
 * Builds a printable ticket for one seat of a show, using one row of the `sql` query, which joins
 * show, hall version, section, seat, seat group, sale info and seat-sale status for a given show
 * id and status. `loadData` copies the columns into fields and splits the sale info text into two
 * lines of at most 40 characters. `getPrintString` then lays the values out one per line, each cut
 * to a fixed width by `ensureWidth`, with helpers formatting the row label, dates and section
 * name. The user name and partner id are not stored; they are read from the current `Connection`
 * each time they are asked for.
 */
package com.dx.ebillett.seats;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.printer.Printable;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NotSoldSeatPrintable extends DataObject implements Printable
{
	/**
	 * Short time style in the default locale, used for the start and finish times.
	 */
	private DateFormat tidFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
	/**
	 * Short date style with medium time style, used only for the sold-by stamp.
	 */
	private DateFormat tidDatoFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM);
	/**
	 * The first parameter is the show id and the second is the seat-sale status to match. Rows
	 * come back ordered by section, group name and seat number.
	 */
	public static final String sql = "select ixshow.frs_id, ixshow.tittel, ixshow.salversjon_id, ixshow.heading, ixshow.kl, ixshow.dato, " +
		"ixshow.ferdig_dato, ixshow.ferdig_kl, Sal.navn as salnavn, Seksjon.description as seksjonnavn, ixshow_sale.info_bsalg, " +
		"Sete.id, Sete.number, Seatgroup.name as gruppenavn \n" +
		"from ixshow, salversjon, Seksjon, Sete, Seatgroup, ixshow_sale, sete_salg, Sal\n" +
		"where ixshow.frs_id = ?\n" +
		"and ixshow.frs_id = ixshow_sale.ixshow_id\n" +
		"and Sal.id = salversjon.sal_id and ixshow.salversjon_id = salversjon.id\n" +
		"and Seksjon.sal_versjon_id = salversjon.id\n" +
		"and Seksjon.id = Sete.seksjon_id\n" +
		"and Sete.group_id = Seatgroup.id\n" +
		"and ixshow.frs_id = sete_salg.show_id\n" +
		"and Sete.id = sete_salg.sete_id\n" +
		"and sete_salg.status = ?  order by Seksjon.description, Seatgroup.name, Sete.number";
	
	private long seatID;
	private long seatNumber;
	private String tittel;
	private String heading;
	private String sal;
	private Date start;
	private Date ferdig;
	private Date dato;
	private String seksjon;
	private String reklame2;
	private String reklame1;
	private String rad;
	private long salID;
	/**
	 * Set when the object is constructed, not read from the query, so the printed sale stamp is
	 * the creation time.
	 */
	private Date solgt = new Date();
	private long showID;
	private String groupName;
	private Date finishedDateTime;

	protected void loadData(ResultSet result) throws SQLException 
	{
		seatID = result.getLong("id");
		seatNumber = result.getLong("number");
		tittel = result.getString("tittel");
		heading = result.getString("heading");
		sal = result.getString("salnavn");
		seksjon = result.getString("seksjonnavn");
		start = result.getTime("kl");
		ferdig = result.getTime("ferdig_kl");
		// Combines the finish date column with the finish time through `Util.merge`.
		finishedDateTime = Util.merge(result.getDate("ferdig_dato"), ferdig);
		dato = result.getDate("dato");
		rad = result.getString("gruppenavn");
		reklame1 = result.getString("info_bsalg");
		salID = result.getLong("salversjon_id");
		showID = result.getLong("frs_id");

		// `info_bsalg` must be non-null here. Text longer than 40 characters is split over two
		// lines; shorter text leaves the second line empty, so it still prints as a blank line.
		if (reklame1.length() > 40) 
		{
			splitReklame();
		}
		else
		{
			reklame2 = "";
		}
	}

	/**
	 * The section name is printed only when the hall version has more than one section; with a
	 * single section the field is empty.
	 */
	private String getSalDel()
	{
		SalVersjon sal = SectionInternalModel.getInstance().getSalVersjon(salID);
		if (SectionInternalModel.getInstance().getSections(sal).size() > 1)
		{
			return seksjon;
		}
		return "";
	}

	/**
	 * Scans back from index 39 for a space so that the first line breaks at a word boundary.
	 * Example: 50 characters with a space at 35 gives `reklame1` = characters 0–34 and `reklame2`
	 * = characters 36–49. A space only at index 0, or no space at all, falls through to a hard cut
	 * at 40.
	 */
	private void splitReklame() 
	{
		int index = -1;
		for (int i = 39; i >= 0; i--) {
			if (reklame1.charAt(i) == ' ') {
				index = i;
				break;
			}
		}

		if (index > 0) 
		{
			// The rest is capped at index 80 and then at 40 characters. With an early space, say
			// at 10, the rest could be 69 characters and is trimmed to 40.
			reklame2 = reklame1.substring(index + 1, Math.min(reklame1.length(), 80));
			if (reklame2.length() > 40) 
			{
				reklame2 = reklame2.substring(0, 40);
			}
			reklame1 = reklame1.substring(0, index);
		} 
		else 
		{
			reklame2 = reklame1.substring(40, Math.min(reklame1.length(), 80));
			reklame1 = reklame1.substring(0, 40);
		}
	}

	/**
	 * Always yields seven characters when the row number has at most two digits. For example,
	 * "Parkett 12" becomes "PARK 12" and "Benk 7" becomes "BENK  7". A label with no numeric last
	 * word is padded to 7, for example "BALKONG".
	 */
	private String getRad() 
	{
		if (hasRowNumber(rad)) 
		{
			String name = getRowName(rad);
			String rowNumber = getRowNumber(rad);
			return String.format("%-4s %2s", name.substring(0, Math.min(4, name.length())), rowNumber).toUpperCase();
		} 
		else 
		{
			return String.format("%-7s", rad).toUpperCase();
		}
	}
	
	/**
	 * Returns the text before the last space. If the only space is at index 0, or there is none,
	 * the whole string is returned.
	 */
	private String getRowName(String row)
	{
		int index = row.lastIndexOf(" ");
		if (index > 0)
		{
			return row.substring(0, index);
		}
		else
		{
			return row;
		}
	}

	/**
	 * `ensureWidth` appends a newline after every field, so each field is its own line; `getRad`
	 * needs its explicit "\n". Literal lines such as the leading command, "?" and "7" are emitted
	 * unchanged.
	 */
	public String getPrintString() 
	{
		return "\nFR\"B1\"\n"
				+ "?\n"
				+ ensureWidth(heading.toUpperCase(), 23)
				+ ensureWidth("", 7)
				+ ensureWidth(sal.toUpperCase(), 12)
				+ ensureWidth(tittel.toUpperCase(), 30)
				+ ensureWidth("KL." + tidFormat.format(start), 8)
				+ ensureWidth(TextUtil.format(seatID, '0', 8), 8)
				+ ensureWidth(getSalDel().toUpperCase(), 15)
				+ ensureWidth("FERDIG CA." + tidFormat.format(ferdig), 20)
				+ ensureWidth(formatDateLong(dato), 20)
				+ getRad()
				+ "\n"
				+ "SETE "
				+ "\n"
				+ ensureWidth(reklame1, 40)
				+ ensureWidth(reklame2, 40)
				+ ensureWidth("", 7)
				+ ensureWidth(Connection.getInstance().getAccessToken().getUsername() + " " + formatDateMedium(solgt), 23)
				+ "7\n"
				+ ensureWidth("", 4)
				+ "\n"
				+ ensureWidth(formatDateLong(dato), 14)
				+ tidFormat.format(start)
				+ "\n"
				+ getRadShort()
				+ "\n"
				+ ensureWidth("", 4)
				+ ensureWidth(formatDateShort(dato), 5)
				+ " \n"
				+ ensureWidth("0", 7)
				+ TextUtil.format(seatNumber, ' ', 2)
				+ "\n"
				+ seatID;
	}

	public String getShow() 
	{
		return tittel;
	}

	public long getSeatID() 
	{
		return seatID;
	}
	
	/**
	 * The ticket id is the seat id, since no ticket exists for an unsold seat.
	 */
	public long getBillettID()
	{
		return seatID;
	}

	public boolean hasRegistration() 
	{
		return false;
	}

	public String getName() 
	{
		return "";
	}

	public String getHeading() 
	{
		return heading;
	}

	public String getSal() 
	{
		return sal;
	}

	/**
	 * True for any non-negative seat id.
	 */
	public boolean isSeatTicket() 
	{
		return seatID >= 0;
	}

	public Date getDato() 
	{
		return dato;
	}

	public Date getStart() 
	{
		return start;
	}
	
	public Date getFinishedDateTime() {
		return finishedDateTime;
	}

	public String getKategori() 
	{
		return "";
	}

	/**
	 * Always zero, because the seat was not sold.
	 */
	public float getPrice() 
	{
		return 0;
	}

	public Date getSolgt() 
	{
		return solgt;
	}

	/**
	 * Read from the current connection on each call.
	 */
	public long getPartnerID() 
	{
		return Connection.getInstance().getPartner().getPartnerID();
	}

	public long getShowID() 
	{
		return showID;
	}

	public String getRow() 
	{
		return rad;
	}

	public String getSeat() 
	{
		return String.valueOf(seatNumber);
	}

	/**
	 * The user logged in at the time of the call, not at load time.
	 */
	public String getSoldBy() 
	{
		return Connection.getInstance().getAccessToken().getUsername();
	}

	public String getReklame1() 
	{
		return reklame1;
	}

	public String getReklame2() 
	{
		return reklame2;
	}
	
	/**
	 * Returns the text after the last space, or the whole string if no space lies past index 0.
	 */
	private String getRowNumber(String row)
	{
		int index = row.lastIndexOf(" ");
		if (index > 0)
		{
			return row.substring(index + 1);
		}
		else
		{
			return row;
		}
	}
	
	/**
	 * True only when the text after the last space parses as an int. "Rad 3" is true; "Rad" and
	 * "Rad A" are false.
	 */
	private boolean hasRowNumber(String row)
	{
		int index = row.lastIndexOf(" ");
		if (index >= 0)
		{
			try
			{
				Integer.parseInt(row.substring(index + 1));
				return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * A numbered row gives its first letter, a dash and the number, so "Benk 7" becomes "B-7".
	 * Otherwise the first three characters are kept, without upper-casing.
	 */
	private String getRadShort()
	{
		if (hasRowNumber(rad))
		{
			String name = rad;
			name = name.charAt(0) + "-" + getRowNumber(name);
			return name.toUpperCase();
		}
		else
		{
			String name = rad;
			int chars = Math.min(3, name.length());
			return name.substring(0, chars);
		}
	}
	
	/**
	 * Truncates but never pads, and always adds a newline. An empty string yields a blank line.
	 */
	private String ensureWidth(String s, int length) 
	{
		if (s.length() > length) 
		{
			return s.substring(0, length) + "\n";
		}
		return s + "\n";
	}

	private String formatDateShort(Date dato) 
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(dato);
		// `Calendar.MONTH` is zero-based, hence the +1; the fifth of March prints as "5/3".
		return cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1);
	}

	private String formatDateMedium(Date dato)
	{
		return tidDatoFormat.format(dato);
	}

	/**
	 * Produces the Norwegian weekday, the day of month, a three-letter Norwegian month and the
	 * year, such as "ONSDAG 5 MAR" followed by the year. It uses the default time zone.
	 */
	private String formatDateLong(Date d) 
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d);

		StringBuffer buf = new StringBuffer();
		switch (cal.get(Calendar.DAY_OF_WEEK)) 
		{
		case Calendar.MONDAY:
			buf.append("MANDAG");
			break;
		case Calendar.TUESDAY:
			buf.append("TIRSDAG");
			break;
		case Calendar.WEDNESDAY:
			buf.append("ONSDAG");
			break;
		case Calendar.THURSDAY:
			buf.append("TORSDAG");
			break;
		case Calendar.FRIDAY:
			buf.append("FREDAG");
			break;
		case Calendar.SATURDAY:
			buf.append("LØRDAG");
			break;
		case Calendar.SUNDAY:
			buf.append("SØNDAG");
			break;
		}
		buf.append(" ").append(cal.get(Calendar.DAY_OF_MONTH)).append(" ");
		switch (cal.get(Calendar.MONTH)) 
			{
		case Calendar.JANUARY:
			buf.append("JAN");
			break;
		case Calendar.FEBRUARY:
			buf.append("FEB");
			break;
		case Calendar.MARCH:
			buf.append("MAR");
			break;
		case Calendar.APRIL:
			buf.append("APR");
			break;
		case Calendar.MAY:
			buf.append("MAI");
			break;
		case Calendar.JUNE:
			buf.append("JUN");
			break;
		case Calendar.JULY:
			buf.append("JUL");
			break;
		case Calendar.AUGUST:
			buf.append("AUG");
			break;
		case Calendar.SEPTEMBER:
			buf.append("SEP");
			break;
		case Calendar.OCTOBER:
			buf.append("OKT");
			break;
		case Calendar.NOVEMBER:
			buf.append("NOV");
			break;
		case Calendar.DECEMBER:
			buf.append("DES");
			break;
		}
		buf.append(" ").append(cal.get(Calendar.YEAR));
		return buf.toString();
	}

	@Override
	public boolean equals(Object obj) 
	{
		return false;
	}

	public boolean isChanged(DataObject object) 
	{
		return false;
	}

	public void update(DataObject object) 
	{
	}
}
