/*
 * Stores one registration row in the paamelding table. create inserts the row with today's date
 * and time, the given count, amount and show id, and the connected partner's id. It then builds a
 * reference number from the new row id plus one random digit and writes that back to the row.
 * loadData fills the same fields from a query row. isChanged and update do nothing, and equality
 * and the hash code depend only on the id.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Random;

public class Registration extends DataObject
{
  private long id;
  private long referenceNumber;
  private Date date;
  private Date time;
  private int antall;
  private float amount;
  private long partnerID;
  private long showID;
  
  public long getId()
  {
    return id;
  }
  
  @Override
  protected void loadData(ResultSet result) throws SQLException
  {
    id = result.getLong("id");
    referenceNumber = result.getLong("referanse_nr");
    date = result.getDate("dato");
    time = result.getTimestamp("tid");
    antall = result.getInt("antall");
    amount = result.getFloat("amount");
    partnerID = result.getLong("partner_id");
    showID = result.getLong("frs_id");
  }

  @Override
  public void create(Object ... args) throws DatabaseException
  {
    antall =  ((Integer) args[0]).intValue();
    amount = ((Float) args[1]).floatValue();
    showID = ((Long) args[2]).longValue();
    
    // The value Database.execute returns is kept as id, and the reference number below is built
    // from it, so getId and getReferenceNumber are meaningful only after create or loadData.
    id = Database.execute("insert into paamelding (dato, tid, antall, amount, partner_id, frs_id) values (date(now()), time(now()), ?, ?, ?, ?)", antall, amount, Connection.getInstance().getPartner().getPartnerID(), showID);
    
    // Referance number is paamelding.id + random number between 0 and 9
    Random r = new Random();
    // For id 42 and random digit 7 the string is "427", which parses to 427. Integer.parseInt
    // throws NumberFormatException once the joined digits exceed the int range.
    referenceNumber = Integer.parseInt(String.format("%d%d", id, r.nextInt(10)));
    
    // A second statement is needed because the reference number depends on the id, which exists
    // only after the insert.
    Database.execute("update paamelding set referanse_nr = ? where id = ?", referenceNumber, id);
  }

  @Override
  public boolean isChanged(DataObject object)
  {
    return false;
  }

  @Override
  public void update(DataObject object)
  {
    // Nothing
  }
  
  @Override
  public boolean equals(Object o)
  {
    if(this == o)
      return true;
    if(!(o instanceof com.dx.topptur.Registration))
      return false;
    
    Registration that = (Registration) o;
    if(id != that.id)
      return false;
    return true;
  }

  @Override
  public int hashCode()
  {
    return (int) (id ^ (id >>> 32));
  }

  public long getReferenceNumber()
  {
    return referenceNumber;
  }
}
