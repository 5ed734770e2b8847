package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *	Modellklasse som representerer en stol-grupperings-type.
 */
public class SeatGroup extends DataObject implements Comparable<SeatGroup>
{
	private long id;
	private int priority; // Salgspriositeringen.
	private int movePriority; // Priositeringen for å flytte på stoler.
	private String name; // Navnet på grupperingen.

	/**
	 *	Konstruktør.
	 */
	public SeatGroup(long id, String name, int priority, int movePriority)
	{
		this.id = id;
		this.priority = priority;
		this.movePriority = movePriority;
		this.name = name;
	}

	public SeatGroup() {
	}

	/**
	 *	@see DataObject#loadData(ResultSet)
	 */
	protected void loadData(ResultSet result) throws SQLException
	{
		id = result.getLong("id");
		priority = result.getInt("priority");
		movePriority = result.getInt("move_priority");
		name = result.getString("name");
	}

	/**
	 *	@see DataObject#isChanged(DataObject)
	 */
	public boolean isChanged(DataObject other)
	{
		SeatGroup that = (SeatGroup)other;
		return isChanged(new Object[] { priority, name },
			new Object[] { that.priority, that.name });
	}

	/**
	 *	@see DataObject#update(DataObject)
	 */
	public void update(DataObject other)
	{
		SeatGroup that = (SeatGroup)other;
		priority = that.priority;
		name = that.name;
	}

	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SeatGroup group = (SeatGroup) o;

		return id == group.id;
	}

	public int hashCode()
	{
		return (int) (id ^ (id >>> 32));
	}

	/**
	 *	@see DataObject#create(Object...)
	 */
	public void create(Object... args) throws DatabaseException
	{
		// A set name takes precedence over any arguments, so a copy is inserted from its own
		// fields.
		if(name != null)
		{ // Opprett objekt med kjent innhold.
			id = Database.execute("insert into Seatgroup (name, priority, "
				+ "move_priority) values (?, ?, ?)",
				new Object[] { name, priority, movePriority });
		}
		else if(args.length == 0)
		{ // Tom default-gruppe.
			// With no name and no arguments, the row gets column defaults, and the fields of this
			// object stay unset.
			id = Database.execute("insert into Seatgroup () values ()", new Object[] { });
		}
		else
		{ // Normal oppretting.
			// Otherwise args must be exactly name, then priority; move_priority is left to its
			// column default.
			id = Database.execute("insert into Seatgroup (name, priority) values "
				+ "(?, ?)", args);
		}
	}

	/**
	 *	@see DataObject#delete()
	 */
	public void delete() throws DatabaseException
	{
		Database.execute("delete from Seatgroup where id = ?", new Object[] { id });
	}

	/**
	 *	Lagrer gruppen.
	 */
	@Override
	public void save() throws DatabaseException
	{
		Database
			.execute("update Seatgroup set priority = ?, name = ?, move_priority = ? where id = ?",
				new Object[] {priority, name, movePriority, id});
	}

	/**
	 *	Returnerer prioriteten for seter når det flyttes på billetter.
	 */
	public int getMovePriority()
	{
		return movePriority;
	}

	/**
	 *	Setter prioriteten for seter når det flyttes på billetter.
	 */
	public void setMovePriority(int movePriority)
	{
		this.movePriority = movePriority;
	}

	/**
	 *	Returnerer ID.
	 */
	public long getId()
	{
		return id;
	}

	/**
	 *	Returnerer prioriteten.
	 */
	public int getPriority()
	{
		return priority;
	}

	/**
	 *	Returnerer navnet på gruppen.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 *	Setter prioriteten.
	 */
	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	/**
	 *	Setter navnet på gruppen.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Orders by id alone, which matches equals.
	 */
	public int compareTo(SeatGroup o)
	{
		return id < o.id ? -1 : id == o.id ? 0 : 1;
	}

	/**
	 * Returnerer en kopi av seatgroupet.
	 */
	public SeatGroup copy()
	{
		// The copy has id 0 until create is called on it.
		SeatGroup group = new SeatGroup();
		group.priority = priority;
		group.movePriority = movePriority;
		group.name = name;
		return group;
	}

	public String toString()
	{
		// Returns null when no name is set.
		return name;
	}
}
