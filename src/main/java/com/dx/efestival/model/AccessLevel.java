/*
 * Maps one row of the tilgang table to an object whose name and description can be edited,
 * compared and written back. loadData fills all three fields from a query row. create inserts a
 * row for the current partner and keeps the returned id, and after that save and delete address
 * that row by id. Equality and hashing depend on id alone.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AccessLevel extends DataObject {
  private long id;
  private String name;
  private String description;

  protected void loadData(ResultSet result) throws SQLException {
    id = result.getLong("id");
    name = result.getString("navn");
    description = result.getString("beskrivelse");
  }

  public long getId() {
    return id;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Compares only name and description with the other object's values, so id plays no part.
   * Passing any other type throws ClassCastException.
   */
  public boolean isChanged(final DataObject object) {
    AccessLevel that = (AccessLevel) object;
    return isChanged(new Object[] { name, description }, new Object[] { that.name, that.description });
  }

  @Override
  public void delete() throws DatabaseException {
    Database.execute("delete from tilgang where id = ?", id);
  }

  @Override
  public void save() throws DatabaseException {
    Database.execute("update tilgang set navn = ?, beskrivelse = ? where id = ?", name, description, id);
  }

  /**
   * The value Database.execute returns becomes the id, so save and delete on a new object only
   * reach its row after this has run.
   */
  public void create(final Object... args) throws DatabaseException {
    id = Database.execute("insert into tilgang (navn, beskrivelse, partner_id) values (?, ?, ?)",
                          name, description, Connection.getInstance().getPartner().getPartnerID());
  }

  @Override
  public void update(final DataObject object) {
    AccessLevel that = (AccessLevel) object;
    name = that.name;
    description = that.description;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AccessLevel that = (AccessLevel) o;

    if (id != that.id) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the upper 32 bits of id into the lower ones; id 5 gives 5.
    return (int) (id ^ (id >>> 32));
  }

  @Override
  public String toString() {
    return name;
  }
}
