/*
 * Database record for a row in reiserute, holding its id and project id. loadData fills both from
 * a query result, and create inserts a row for the open project, keeping the value returned by
 * Database.execute as the id. delete removes the row by id, and equals and hashCode compare both
 * fields.
 */
package com.dx.efestival.artist;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.ProjectSelectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TravelRoute
  extends DataObject
{
  private long id;
  private long projectID;
  
  protected void loadData(ResultSet result)
    throws SQLException
  {
    this.id = result.getLong("id");
    this.projectID = result.getLong("prosjekt_id");
  }
  
  public void create(Object... args)
    throws DatabaseException
  {
    this.id = Database.execute("insert into reiserute (prosjekt_id) values (?)", new Object[] {
    
      Long.valueOf(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()) });
  }
  
  public void delete()
    throws DatabaseException
  {
    Database.execute("delete from reiserute where id = ?", new Object[] {
    
      Long.valueOf(this.id) });
  }
  
  /**
   * isChanged always reports false and update does nothing, so this object never writes changed
   * fields back.
   */
  public boolean isChanged(DataObject object)
  {
    return false;
  }
  
  public void update(DataObject object) {}
  
  public long getId()
  {
    return this.id;
  }
  
  public long getProjectID()
  {
    return this.projectID;
  }
  
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TravelRoute)) {
      return false;
    }
    TravelRoute that = (TravelRoute)o;
    if (this.id != that.id) {
      return false;
    }
    if (this.projectID != that.projectID) {
      return false;
    }
    return true;
  }
  
  public int hashCode()
  {
    // Folds each 64-bit value into 32 bits by xoring its high and low halves; for id 5 and
    // projectID 7, the result is 5 * 31 + 7 = 162.
    int result = (int)(this.id ^ this.id >>> 32);
    result = 31 * result + (int)(this.projectID ^ this.projectID >>> 32);
    return result;
  }
}
