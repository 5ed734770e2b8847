/*
 * Produces the printer command text for a registration ticket and fills the rest of the Printable
 * contract with empty defaults. getPrintString joins the upper-cased person name, a marker suffix
 * from getAge, the year of the ticket date, and the ticket ID passed through TextUtil.format with
 * '0' and 13. getAge queries the database for the person's registered trips and compares the birth
 * date with the current show's date. The connection and the show manager must therefore be set up
 * before printing.
 */
package com.dx.topptur;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.printer.Printable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Klippekort implements Printable
{
    private RegistrationTicket ticket;
    /**
     * Shared by every instance; getAge resets it with setTime before each use, so no earlier value
     * carries over.
     */
    private static GregorianCalendar cal = new GregorianCalendar();
    /**
     * Formats only the four-digit year of the ticket date.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy");

    public Klippekort(RegistrationTicket ticket)
    {
        this.ticket = ticket;
    }

    public String getPrintString()
    {
        return String.format("\nFR\"T1\"\n?\n%s%s\n%s\n%s",
                             ticket.getName().toUpperCase(), getAge(), dateFormat.format(ticket.getDate()),
                             TextUtil.format(ticket.getTicketID(), '0', 13));
    }

    /**
     * getPrintString uses none of these getters, so they return null, zero or false.
     */
    public String getShow()
    {
        return null;
    }

    public long getSeatID()
    {
        return 0;
    }

    public long getBillettID()
    {
        return 0;
    }

    public boolean hasRegistration()
    {
        return false;
    }

    public String getName()
    {
        return null;
    }

    public String getHeading()
    {
        return null;
    }

    public String getSal()
    {
        return null;
    }

    public boolean isSeatTicket()
    {
        return false;
    }

    public Date getDato()
    {
        return null;
    }

    public Date getStart()
    {
        return null;
    }

    public Date getFinishedDateTime()
    {
        return null;
    }

    public String getKategori()
    {
        return null;
    }

    public float getPrice()
    {
        return 0;
    }

    public Date getSolgt()
    {
        return null;
    }

    public long getPartnerID()
    {
        return 0;
    }

    public long getShowID()
    {
        return 0;
    }

    public String getRow()
    {
        return null;
    }

    public String getSeat()
    {
        return null;
    }

    public String getSoldBy()
    {
        return null;
    }

    public String getReklame1()
    {
        return null;
    }

    public String getReklame2()
    {
        return null;
    }

    /**
     * Returns the suffix placed after the name: a trip-count marker, ' (BAD)' for a child under
     * ten or turning ten on the show date, or an empty string.
     */
    public String getAge()
    {
        try
        {
            // Antall registrerte turer for personen, inkludert denne.
            int count = Database.count("select count(*) from ixshow, aktivitet_person, aktivitet " +
                                       "where ixshow.p_id = ? and ixshow.registrering is true and ixshow.frs_id = aktivitet.frs_id " +
                                       "and aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ?",
                                       new Object[] {
                                               Connection.getInstance().getPartner().getPartnerID(),
                                               ticket.getPersonID()}) + 1;
            // The count adds one for this trip, so it is at least 1. Only partner 1066 gets
            // markers. With 13 earlier trips the count is 14, giving ' (PLAKETT 14)'; with 6 or 20
            // earlier trips it is 7 or 21, giving ' (PLAKETT)'. Checking 14 first keeps multiples
            // of 14 from taking the plain marker.
            if (Connection.getInstance().getPartner().getPartnerID() == 1066)
            {
                if (count > 0)
                {
                    if (count % 14 == 0) return " (PLAKETT 14)";
                    else if (count % 7 == 0) return " (PLAKETT)";
                }
            }
        }
        catch (DatabaseException e)
        {
        }

        // A failed count query is ignored and the age check still runs. Age is measured at the
        // current show's date.
        int age = Util.getAge(ticket.getBirth(), TopTourShowManager.getInstance().getShow().getDato());
        if (age < 10) return " (BAD)";

        // Catches a tenth birthday that falls on the show date itself, by comparing birth plus ten
        // years with the show date through Util.ensureDate.
        cal.setTime(ticket.getBirth());
        cal.add(Calendar.YEAR, 10);
        if (Util.ensureDate(cal.getTime()).equals(Util.ensureDate(TopTourShowManager.getInstance().getShow().getDato()))) return " (BAD)";

        return "";
    }
}
