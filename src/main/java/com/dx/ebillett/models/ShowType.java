/*
 * Maps one row of eb_arrangements_type, holding a name, short name and ticket-sale value. loadData
 * reads a row, create inserts one under the current connection's partner, save updates it and
 * delete removes it, all keyed by id. isChanged and update compare and copy the three non-key
 * fields, while equality and hashing use id alone.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ShowType extends DataObject
{
	private long id;
	private String name;
	private String shortName;
	private int ticketSale;
	
	

	protected void loadData(ResultSet result) throws SQLException
	{
		id = result.getLong("id");
		name = result.getString("navn");
		shortName = result.getString("kortnavn");
		ticketSale = result.getInt("billettsalg");
	}

	public boolean isChanged(DataObject object)
	{
		ShowType that = (ShowType)object;
		// id is left out because it identifies the row rather than describing it.
		return isChanged(new Object[] {name, shortName, ticketSale}, new Object[] {that.name, that.shortName, that.ticketSale});
	}

	public void create(Object... args) throws DatabaseException
	{
		// The varargs are not used. The value returned by Database.execute is stored as id, which
		// save and delete then use in their where clause.
		id = Database.execute("insert into eb_arrangements_type (partner_id, navn, kortnavn) values (?,?,?)", new Object[] {Connection.getInstance().getPartner().getPartnerID(), name, shortName});
	}

	public void save() throws DatabaseException
	{
		// Only navn and kortnavn are written; ticketSale arrives only through loadData or update.
		Database.execute("update eb_arrangements_type set navn = ?, kortnavn = ? where id = ?", new Object[] {name, shortName, id});
	}

	public void delete() throws DatabaseException
	{
		Database.execute("delete from eb_arrangements_type where id = ?", new Object[] {id});
	}


	public void update(DataObject object)
	{
		ShowType that = (ShowType)object;
		name = that.name;
		shortName = that.shortName;
		ticketSale = that.ticketSale;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		ShowType showType = (ShowType)o;

		// Two objects with the same id are equal whatever their names, so an unsaved type, which
		// still has id 0, equals any other with id 0.
		if(id != showType.id) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		return (int)(id ^ (id >>> 32));
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public long getId()
	{
		return id;
	}

	@Override
	public String toString()
	{
		// For name "Alpha" and short name "A" this gives "Alpha (A)".
		return String.format("%s (%s)", name, shortName);
	}

	public String getShortName()
	{
		return shortName;
	}

	public void setShortName(String shortName)
	{
		this.shortName = shortName;
	}

	public int getTicketSale()
	{
		return ticketSale;
	}

	public void setTicketSale(int ticketSale)
	{
		this.ticketSale = ticketSale;
	}

	
	
	
}
