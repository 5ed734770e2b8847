/*
 * Holds one person's line in a registration, a paamelding_detaljer row that links a person, a
 * registration and a price. create inserts that link from a Registration, a Person and a Category
 * passed in that order. save later writes the alias and supplier ids, set through the setters,
 * back onto the same row by id, so create or loadData must have set id first. loadData reads the
 * link columns and both optional ids. Equality and the hash code use only the id.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Category;
import com.dx.efestival.model.Person;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RegistrationEntry extends DataObject
{
  private long id;
  private long registrationID;
  private long personID;
  private long categoryID;
  
  private Long supplierID;
  private Long aliasID;
  private String supplier;
  private String alias;
  
  @Override
  protected void loadData(ResultSet result) throws SQLException
  {
    id = result.getLong("id");
    personID = result.getLong("person_id");
    registrationID = result.getLong("paamelding_id");
    categoryID = result.getLong("price_id");

    // getLong returns 0 for SQL NULL, so these boxed ids are never null after loading. On an
    // object built by create they stay null until a setter is called.
    supplierID = result.getLong("leverandor_id");
    aliasID = result.getLong("alias_id");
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

  public String getSupplier()
  {
    return supplier;
  }
  
  public String getAlias()
  {
    return alias;
  }
  
  @Override
  public void create(Object ... args) throws DatabaseException
  {
    // The casts throw ClassCastException unless args holds a Registration, a Person and a Category
    // in that order.
    registrationID = ((Registration) args[0]).getId();
    personID = ((Person) args[1]).getId();
    categoryID = ((Category) args[2]).getPriceID();
    
    id = Database.execute("insert into paamelding_detaljer (person_id, paamelding_id, price_id) values (?, ?, ?)", personID, registrationID, categoryID);
  }
  
  @Override
  public void save() throws DatabaseException
  {
    // Passes the boxed ids as they are, so either one may be null if its setter was never called.
    Database.execute("update paamelding_detaljer set alias_id = ?, leverandor_id = ? where id = ?", aliasID, supplierID, id);
  }
  
  public void setSupplierID(long supplierID)
  {
    this.supplierID = supplierID;
  }
  
  public void setAliasID(long aliasID)
  {
    this.aliasID = aliasID;
  }
  
  public Long getSupplierID()
  {
    return supplierID;
  }

  public Long getAliasID()
  {
    return aliasID;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if(this == o)
      return true;
    if(!(o instanceof com.dx.topptur.RegistrationEntry))
      return false;
    
    RegistrationEntry that = (RegistrationEntry) o;
    if(id != that.id)
      return false;
    return true;
  }

  @Override
  public int hashCode()
  {
    return (int) (id ^ (id >>> 32));
  }
}
