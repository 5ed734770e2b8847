package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.seats.SeatStatus;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *	Modellklasse som representerer et stoldata-objekt.
 */
public class Seat extends DataObject
{
	/**
	 * -1 marks a seat that is not yet stored; groupID -1 means no group and number -1 means no
	 * seat number.
	 */
	private long id = -1; // ID.
	private int x; // X-koordinat.
	private int y; // Y-koordinat.
	private double rotation; // Vinkel i grader fra ikke-rotert.
	private long sectionID; // ID til eier-seksjon.
	private long groupID = -1; // Gruppe-ID.
	private int number = -1; // Stolnummer - tall.
	private SeatStatus status = SeatStatus.AVAILABLE; // Status.

	private String description; // En beskrivelse av stolen.

	public Seat() {}

	/**
	 *	Konstruktør.
	 */
	public Seat(int x, int y, double rotation, Section section)
	{
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.sectionID = section.getId();
	}

	/**
	 *	Konstruktør.
	 */
	public Seat(int x, int y, double rotation)
	{
		this.x = x;
		this.y = y;
		this.rotation = rotation;
	}

	/**
	 *	Konstruktør.
	 */
	public Seat(long id, int x, int y, double rotation)
	{
		this.id = id;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
	}

	/**
	 *	Justerer X og Y med følgende forskyvning.
	 */
	public void adjust(int x, int y)
	{
		this.x += x;
		this.y += y;
	}

	/**
	 *	Henter stolnummeret.
	 */
	public int getNumber()
	{
		return number;
	}

	/**
	 *	Setter stolnummeret.
	 */
	public void setNumber(int number)
	{
		this.number = number;
	}

	/**
	 *	Henter stolstatus.
	 */
	public SeatStatus getStatus()
	{
		return status;
	}

	/**
	 *	@see DataObject#loadData(ResultSet)
	 */
	protected void loadData(ResultSet result) throws SQLException
	{
		id = result.getLong("id");
		x = result.getInt("x");
		y = result.getInt("y");
		rotation = result.getInt("rotation");
		groupID = result.getLong("group_id");
		sectionID = result.getLong("seksjon_id");
		number = result.getInt("number");
		description = result.getString("description");
	}

	/**
	 *	@see DataObject#create(Object...)
	 */
	public void create(Object... args) throws DatabaseException
	{
		// Six arguments must follow the column order x, y, rotation, seksjon_id, group_id, number.
		// This order differs from the field order used in the other branch.
		if(args.length == 6)
		{ // Alle verdier er oppgitt som argumenter.
			id = Database.execute("insert into Sete (x, y, rotation, seksjon_id, "
					+ "group_id, number) values (?, ?, ?, ?, ?, ?)",
					args);
		}
		else
		{ // Normal oppretting.
			id = Database.execute("insert into Sete (x, y, rotation, "
					+ "seksjon_id, number, group_id) values (?, ?, ?, ?, ?, ?)",
					new Object[] { x, y, rotation, sectionID, number, groupID });
		}
	}

	/**
	 *	@see DataObject#save()
	 */
	public void save() throws DatabaseException
	{
		// sectionID and status are not written here. Status is never loaded either, so every
		// loaded seat starts as AVAILABLE.
		Database.execute("update Sete set x = ?, y = ?, rotation = ? , number = ?, " +
				"group_id = ?, description = ? where id = ?",
				new Object[] { x, y, rotation, number, groupID, description, id });
	}

	/**
	 *	@see DataObject#delete()
	 */
	public void delete() throws DatabaseException
	{
		Database.execute("delete from Sete where id = ?", new Object[] { id });
	}

	/**
	 *	Tester om andre objekt er forskjellig fra dette objektet.
	 */
	public boolean isChanged(DataObject other)
	{
		Seat that = (Seat)other;
		return isChanged(new Object[] { groupID, x, y, description },
			new Object[] { that.groupID, that.x, that.y, that.description });
	}

	/**
	 *	Oppdaterer dette objektet med et annet.
	 */
	public void update(DataObject other)
	{
		Seat that = (Seat)other;
		groupID = that.groupID;
		x = that.x;
		y = that.y;
		description = that.description;
	}

	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Seat seat = (Seat) o;

		return id == seat.id;
	}

	/**
	 *	Returnerer om stolen er rotert.
	 */
	public boolean hasRotation()
	{
		return rotation != 0;
	}

	public int hashCode()
	{
		return (int) (id ^ (id >>> 32));
	}

	/**
	 *	Returnerer stolens vinkel i grader fra ikke-rotert.
	 */
	public double getRotation()
	{
		return rotation;
	}

	/**
	 *	Henter X-koordinaten.
	 */
	public int getX()
	{
		return x;
	}

	/**
	 *	Henter Y-koordinaten.
	 */
	public int getY()
	{
		return y;
	}

	/**
	 *	Henter stolens ID.
	 */
	public long getId()
	{
		return id;
	}

	/**
	 *	Henter ID til eierseksjonen.
	 */
	public long getSectionID()
	{
		return sectionID;
	}

	/**
	 *	Henter ID til eiergruppen.
	 */
	public long getGroupID()
	{
		return groupID;
	}

	/**
	 *	Henter en beskrivelse av stolen, på format: [Beskrivelse] [Sete nr.].
	 */
	public String getSeatDescription()
	{
		// A null or blank description falls back to "Sete", for example "Sete 12". getDescription,
		// by contrast, returns a blank description as it is.
		return (description != null && description.trim().length() != 0 ?
		description : "Sete") + " " + number;
	}

	/**
	 *	Returnerer beskrivelsen av stolen, eller bare standard 'Sete' hvis
	 *	det ikke er satt noen.
	 */
	public String getDescription()
	{
		return description != null ? description : "Sete";
	}

	/**
	 *	Setter beskrivelse på stolen.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 *	Setter stolens vinkel.
	 */
	public void setRotation(double rotation)
	{
		this.rotation = rotation;
	}

	/**
	 *	Setter stolens grupperings-ID.
	 */
	public void setGroupID(long groupID)
	{
		this.groupID = groupID;
	}

	/**
	 *	Setter stolens status.
	 */
	public void setStatus(SeatStatus status)
	{
		this.status = status;
	}

	/**
	 *	Returnerer en kopi av stolen med den oppgitte seksjonen.
	 */
	public Seat copy(Section section, SeatGroup group)
	{
		Seat seat = new Seat();
		seat.x = this.x;
		seat.y = this.y;
		seat.rotation = this.rotation;
		seat.sectionID = section.getId();
		if(group != null)
		{
			seat.groupID = group.getId();
		}
		seat.number = number;
		return seat;
	}
}
