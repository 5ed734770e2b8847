/*
 * Builds a ticket print for a show with no seat sold. The constructor copies the show's fields and
 * splits the ticket info text into two lines of at most 40 characters each. getPrintString then
 * joins the fields into one printer string, cutting each to a fixed width and ending it with a
 * newline. The seat-related getters return fixed values: -1 seat, 0 ticket, empty strings and zero
 * price. Partner and seller are read from the Connection singleton each time they are asked for.
 */
package com.dx.ebillett.seats;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.printer.Printable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Billettutskrift for en forestilling uten solgt sete.
 */

public class NotSoldPrintable implements Printable
{
    private DateFormat tidFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
    /**
     * getDateTimeInstance takes the date style first, so this prints a SHORT date with a MEDIUM
     * time.
     */
    private DateFormat tidDatoFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
    private String tittel;
    private String heading;
    private String sal;
    private Date start;
    private Date ferdig;
    private Date dato;
    private String reklame2;
    private String reklame1;
    /**
     * Set when the object is built and printed as the sale time.
     */
    private Date solgt = new Date();
    private long showID;
    private Date finishedDateTime;

    public NotSoldPrintable(Show show)
    {
        tittel = show.getTittel();
        heading = show.getHeading();
        sal = show.getSal();
        start = show.getTidspunkt();
        ferdig = show.getSlutt();
        // Util.merge combines the show's finished date with its end time.
        finishedDateTime = Util.merge(show.getFinishedDate(), show.getSlutt());
        dato = show.getDato();
        reklame1 = show.getBillettInfo();
        // Null info gives two empty lines, text of up to 40 characters keeps an empty second line,
        // and longer text is split.
        if (reklame1 != null)
        {
            if (reklame1.length() > 40)
            {
                splitReklame();
            }
            else
            {
                reklame2 = "";
            }
        }
        else
        {
            reklame2 = "";
            reklame1 = "";
        }
        showID = show.getShowID();
    }

    private void splitReklame()
    {
        int space = -1;
        // Searches back from index 39 for the last space within the first 40 characters.
        for (int i = 39; i >= 0; i--)
        {
            if (reklame1.charAt(i) == ' ')
            {
                space = i;
                break;
            }
        }
        if (space > 0)
        {
            // The second line starts after the space, reads at most up to source index 80, then is
            // cut to 40. For example, a space at 10 in a 100-character text gives 69 characters,
            // cut to 40.
            reklame2 = reklame1.substring(space + 1, Math.min(reklame1.length(), 80));
            if (reklame2.length() > 40)
            {
                reklame2 = reklame2.substring(0, 40);
            }
            reklame1 = reklame1.substring(0, space);
        }
        else
        {
            // With no usable space the text is cut hard at 40, and anything past index 80 is
            // dropped.
            reklame2 = reklame1.substring(40, Math.min(reklame1.length(), 80));
            reklame1 = reklame1.substring(0, 40);
        }
    }

    public String getPrintString()
    {
        StringBuilder sb = new StringBuilder();
        // Fixed leading lines written before the fields.
        sb.append("\nFR\"B2\"\n").append("?\n");
        // Each ensureWidth call yields one line; an empty field with width 20 gives a blank line.
        sb.append(ensureWidth(heading.toUpperCase(), 23)).append(ensureWidth("", 20));
        sb.append(ensureWidth(sal.toUpperCase(), 30)).append(ensureWidth(tittel.toUpperCase(), 30));
        sb.append(ensureWidth("KL." + tidFormat.format(start), 8));
        sb.append(ensureWidth("00000000", 8));
        sb.append(ensureWidth(sal, 15)).append("").append("\n");
        // Long date: upper-case Norwegian weekday, day of month, three-letter month and year.
        sb.append(ensureWidth(formatDateLong(dato), 20)).append("00\n").append("00\n");
        sb.append(ensureWidth(reklame1, 40));
        sb.append(ensureWidth(reklame2, 40));
        sb.append(ensureWidth("", 8));
        // The whole sale line is cut to 30 characters, so a long locale date-time can push the
        // trailing words off.
        sb.append(ensureWidth("Solgt " + formatDateTime(solgt) + " OPERID LOKID", 30));
        sb.append("Y\n").append(ensureWidth("", 4)).append(ensureWidth("", 15)).append(ensureWidth(
            formatDateMedium(dato), 14));
        // The start time is cut to 5 characters, enough for an hour:minute form.
        sb.append(ensureWidth(tidFormat.format(start), 5)).append("00\n").append(ensureWidth("", 5));
        sb.append(formatDateShort(dato)).append("\n ").append("\nINGEN MVA/AVG.FRITT\n").append("");
        return sb.toString();
    }

    private String formatDateTime(Date solgt)
    {
        return tidDatoFormat.format(solgt);
    }

    @Override
    public String getShow()
    {
        return tittel;
    }

    @Override
    public long getSeatID()
    {
        // -1 marks that no seat belongs to this ticket.
        return -1;
    }

    @Override
    public long getBillettID()
    {
        return 0;
    }

    @Override
    public boolean hasRegistration()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public String getHeading()
    {
        return heading;
    }

    @Override
    public String getSal()
    {
        return sal;
    }

    @Override
    public boolean isSeatTicket()
    {
        return false;
    }

    @Override
    public Date getDato()
    {
        return dato;
    }

    @Override
    public Date getStart()
    {
        return start;
    }

    @Override
    public Date getFinishedDateTime()
    {
        return finishedDateTime;
    }

    @Override
    public String getKategori()
    {
        return "";
    }

    @Override
    public float getPrice()
    {
        return 0;
    }

    @Override
    public Date getSolgt()
    {
        return solgt;
    }

    @Override
    public long getPartnerID()
    {
        // Read at call time, so it follows the connection's current partner, not the one at
        // construction.
        return Connection.getInstance().getPartner().getPartnerID();
    }

    @Override
    public long getShowID()
    {
        return showID;
    }

    @Override
    public String getRow()
    {
        return "";
    }

    @Override
    public String getSeat()
    {
        return "";
    }

    @Override
    public String getSoldBy()
    {
        // The current login's username, read at call time.
        return Connection.getInstance().getAccessToken().getUsername();
    }

    public boolean isChanged(DataObject obj)
    {
        return false;
    }

    public void update(DataObject obj)
    {
    }

    @Override
    public boolean equals(Object obj)
    {
        return false;
    }

    public String getReklame1()
    {
        return reklame1;
    }

    public String getReklame2()
    {
        return reklame2;
    }

    private String ensureWidth(String text, int width)
    {
        // Example: ensureWidth("ABCDE", 3) gives "ABC\n"; shorter text is not padded.
        if (text.length() > width)
        {
            return text.substring(0, width) + "\n";
        }
        else
        {
            return text + "\n";
        }
    }

    private String formatDateShort(Date dato)
    {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(dato);
        // Day and month without padding; MONTH is zero-based, hence the +1.
        return cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1);
    }

    private String formatDateMedium(Date dato)
    {
        return tidDatoFormat.format(dato);
    }

    private String formatDateLong(Date d)
    {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(d);
        StringBuffer buf = new StringBuffer();
        // Uses the default time zone and locale calendar of GregorianCalendar; each day of the
        // week maps to an upper-case Norwegian name.
        switch (cal.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.SUNDAY:
                buf.append("SØNDAG");
                break;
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
        }
        buf.append(" ").append(cal.get(Calendar.DAY_OF_MONTH)).append(" ");
        // Month names are upper-case Norwegian three-letter forms indexed by the zero-based
        // Calendar month constants.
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
}
