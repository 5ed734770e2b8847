/*
 * Represents one ticket from ixshow_tickets, joined with its holder's person row and the show's
 * date. SQL_PREFIX holds that join, and loadData reads exactly the columns it selects, so queries
 * fed to the loader should begin with it. Most other members are getters over the loaded fields.
 * use marks the ticket's row as used, stamping the current time and the logged-in user's id.
 * Equality and the hash code use ticket_id, not the ixshow_tickets row id.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Simple class for representing tickets that go with a registration
 */
public class RegistrationTicket extends DataObject {
    private String fornavn, etternavn;
    private Date birth;
    private String addr1, addr2;
    /**
     * ticketID comes from the ticket_id column, while ixshowTicketID is the ixshow_tickets row id
     * that use updates; the two are separate values.
     */
    private long ticketID;
    private long ixshowTicketID;
    private String postalCode;
    private boolean used;
    private long personID;
    private Date date;

    /**
     * The string ends inside the where clause with no trailing space, so callers that add
     * conditions must start them with a leading space and "and".
     */
    public final static String SQL_PREFIX = "select " +
            "person.id, " +
            "person.fornavn, " +
            "person.etternavn, " +
            "person.adresse1, " +
            "person.adresse2, " +
            "person.postnr, " +
            "person.fodselsdato, " +
            "ixshow.dato, " +
            "ixshow_tickets.id as ixshow_ticket_id, " +
            "ixshow_tickets.ticket_id, " +
            "ixshow_tickets.used " +
            "from ixshow_tickets, ixshow, person " +
            "where ixshow_tickets.person_id = person.id " +
            "and ixshow_tickets.show_id = ixshow.frs_id";

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        fornavn = result.getString("fornavn");
        etternavn = result.getString("etternavn");
        addr1 = result.getString("adresse1");
        addr2 = result.getString("adresse2");
        postalCode = result.getString("postnr");
        // Read through its alias because the plain id column in this select is person.id.
        ixshowTicketID = result.getLong("ixshow_ticket_id");
        ticketID = result.getLong("ticket_id");
        used = result.getBoolean("used");

        birth = result.getDate("fodselsdato");
        // The unqualified id column is person.id, per SQL_PREFIX.
        personID = result.getLong("id");
        date = result.getDate("dato");
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public boolean isChanged(DataObject object) {
        return false;
    }

    public Date getBirth() {
        return birth;
    }

    public long getPersonID() {
	return personID;
    }

    public String getName() {
    	// A null first or last name appears as the text "null" in the result.
    	return String.format("%s %s", fornavn, etternavn);
    }

    public boolean isUsed() {
    	return used;
    }
    
    public String getFornavn() {
		return fornavn;
    }

    public String getEtternavn() {
    	return etternavn;
    }

    public String getAddr1() {
    	return addr1;
    }

    public String getAddr2() {
    	return addr2;
    }	

    public long getTicketID() {
    	return ticketID;
    }
    
    public String getPostalCode() {
    	return postalCode;
    }
	
    @Override
    public void update(DataObject object) {
    }

    /**
     * Writes only to the database; this object's used field keeps its loaded value until the
     * ticket is reloaded.
     */
    public void use() throws DatabaseException {
        Database.execute(
                "update ixshow_tickets " +
                "set used = true, used_date_time = now(), used_by = ? " +
                "where id = ?",
                Connection.getInstance().getAccessToken().getUserID(), ixshowTicketID
        );
    }
    
    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        if(!(o instanceof com.dx.topptur.RegistrationTicket))
            return false;

        com.dx.topptur.RegistrationTicket that = (com.dx.topptur.RegistrationTicket) o;
        // Two tickets loaded from different rows with the same ticket_id compare equal.
        if(ticketID != that.ticketID)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return (int) (ticketID ^ (ticketID >>> 32));
    }
}
