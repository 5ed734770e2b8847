/*
 * Maps one funksjon row: name, description, note, accreditation group, a must-have flag, two web
 * self-registration flags, an optional standard function link and an inactive flag. Column names
 * take a prefix so a Function can be filled from a joined row. create inserts a placeholder row to
 * obtain an id, save then writes every column by that id, and copy uses the same two steps.
 * copyToDefault brings a person's default function set in line with one project's set.
 */
package com.dx.efestival.model;

import com.dx.common.Logger;
import com.dx.db.Change;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.List;

public class Function extends DataObject
{
	private long id;
	private String name;	
	private String description;
	private String note;
	private long accreditationGroup;
	private boolean mustHave;
	/**
	 * Prepended to every column name in loadData; the no-argument constructor uses "" for plain
	 * funksjon rows.
	 */
	private String prefix;
	private boolean egenregistreres;
	private boolean egenregistreresKategori;
	private Long standardFunctionId;
	private boolean inaktiv;
	
	
	public Function()
	{
		this("");
	}
	
	public Function(String pre)
	{
		this.prefix = pre;
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException
	{
		this.id = result.getLong(prefix + "id");
		this.name = result.getString(prefix + "navn");
		this.description = result.getString(prefix + "beskrivelse");
		this.note = result.getString(prefix + "merknad");
		// A NULL accreditation group is held as -1, since the field is a primitive long.
		this.accreditationGroup = result.getObject(prefix + "akkrediterings_gruppe_id") == null ? -1 : result.getLong(prefix + "akkrediterings_gruppe_id");
		mustHave = result.getBoolean(prefix + "absolutt_krav");
		// Only the exact value "web" sets the flag; NULL or any other text leaves it false. save
		// writes "web" or NULL back.
		egenregistreres = result.getObject(prefix + "synlig") != null && result.getString(prefix + "synlig").equals("web");
		egenregistreresKategori = result.getObject(prefix + "synlig_kategori") != null && result.getString(prefix + "synlig_kategori").equals("web");
		// getLong yields 0 for NULL, so NULL is checked first and kept as null here.
		standardFunctionId = result.getObject(prefix + "standard_funksjon_id") == null ? null : result.getLong(prefix + "standard_funksjon_id");
		inaktiv = result.getBoolean(prefix + "inaktiv");
	}

	public boolean mustHave()
	{
		return mustHave;
	}

	public void setStandardFunction(StandardFunction function)
	{
		if( function == null )
			this.standardFunctionId = null;
		else
			this.standardFunctionId = function.getId();
	}
	
	public Long getStandardFunctionId()
	{
		return standardFunctionId;
	}

	public void setMustHave(boolean mustHave)
	{
		this.mustHave = mustHave;
	}
	
	public boolean isEgenregistreres()
	{
		return egenregistreres;
	}

	public void setEgenregistreres( boolean egenregistreres )
	{
		this.egenregistreres = egenregistreres;
	}
	
	public boolean isEgenregistreresKategori()
	{
		return egenregistreresKategori;
	}

	public void setEgenregistreresKategori( boolean egenregistreresKategori )
	{
		this.egenregistreresKategori = egenregistreresKategori;
	}
	
	public long getAccreditationGroup()
	{
		return accreditationGroup;
	}

	public void setAccreditationGroup( long accreditationGroup)
	{
		this.accreditationGroup = accreditationGroup;
	}

	@Override
	public boolean isChanged(DataObject object)
	{
		Function that = (Function)object;
		// accreditationGroup is neither compared here nor copied by update.
		return isChanged(new Object[] {name, description, note, standardFunctionId, inaktiv, egenregistreres, egenregistreresKategori, mustHave},
						 new Object[] {that.name, that.description, that.note, that.standardFunctionId, that.inaktiv, that.egenregistreres, that.egenregistreresKategori, that.mustHave});
	}

	@Override
	public void update(DataObject object)
	{
		Function that = (Function)object;
		this.name = that.name;
		this.description = that.description;
		this.note = that.note;
		this.standardFunctionId = that.standardFunctionId;
		this.inaktiv = that.inaktiv;		
		this.mustHave = that.mustHave;
		this.egenregistreres = that.egenregistreres;
		this.egenregistreresKategori = that.egenregistreresKategori;
	}

	// Makes the person's default functions (ordre_id 0) match the functions in the given project
	public static void copyToDefault(Person person, Ordre ordre) throws DatabaseException
	{
		List<Function> projectFunctions = DataObject.load(Function.class, "select funksjon.* from funksjon, person_funksjon where person_funksjon.person_id = ? and person_funksjon.ordre_id = ? and person_funksjon.funksjon_id = funksjon.id", 
				                                          new Object[] {person.getId(), ordre.getOrdreID()});
		
		List<Function> functions = DataObject.load(Function.class, "select funksjon.* from funksjon, person_funksjon where person_funksjon.person_id = ? and person_funksjon.ordre_id = 0 and person_funksjon.funksjon_id = funksjon.id", 
                                                   new Object[] {person.getId()});
		
		// Entries Change reports as removed are deleted from the ordre_id 0 rows and those
		// reported as added are inserted, so after both loops the defaults hold the project's
		// functions.
		Change change = new Change(functions, projectFunctions);

		for( int i = 0; i < change.removed.size(); i++ )
		{
			Function function = (Function)change.removed.get(i);
			Database.execute("delete from person_funksjon where person_id = ? and ordre_id = 0 and funksjon_id = ?", new Object[] {person.getId(), function.getId()});
			Logger.log(Logger.LogType.DEBUG, "Fjerner %s", new Object[] {function.getName()});
		}
		
		for (int i = 0; i < change.added.size(); i++)
		{
			Function function = (Function)change.added.get(i);
			Database.execute("insert into person_funksjon (person_id, funksjon_id, ordre_id) values (?,?,0)", new Object[] {person.getId(), function.getId()});
			Logger.log(Logger.LogType.DEBUG, "Legger til %s", new Object[] {function.getName()});		
		}
		
	}

    public void create(Object... args) throws DatabaseException
    {
		// Passing false as the first argument gives an empty name; no arguments or any other value
		// gives "<ny>". The value Database.execute returns becomes id, which save and delete use.
		this.name = args.length > 0 && args[0].equals(false) ? "" : "<ny>";
		id = Database.execute("insert into funksjon (partner_id, navn) values (?,?)", new Object[] {Connection.getInstance().getPartner().getPartnerID(), name});
    }	
	
	@Override
	public void save() throws DatabaseException
	{
		// Updates every column by id, so create must have run first to give the row its id.
		Database.execute("update funksjon set navn = ?, beskrivelse = ?, merknad = ?, akkrediterings_gruppe_id = ?, absolutt_krav = ?, synlig = ?, synlig_kategori = ?, standard_funksjon_id = ?, inaktiv = ? where id = ?", 
				         new Object[] {this.name, this.description, this.note, this.accreditationGroup, mustHave, egenregistreres ? "web" : null, egenregistreresKategori ? "web" : null, standardFunctionId, inaktiv, id});
	}

	@Override
	public void delete() throws DatabaseException
	{
		Database.execute("delete from funksjon where id = ?", new Object[] {this.id});
	}

	@Override
	public boolean equals(Object o)
	{
		if( this == o )
			return true;
		
		// The getClass comparison keeps objects of different classes unequal even with the same
		// id.
		if( o == null || getClass() != o.getClass() )
			return false;
		
		Function function = (Function)o;
		
		if( id != function.id )
			return false;
		
		return true;
	}

	@Override
	public int hashCode()
	{
		return (int)(id ^ (id >>> 32));
	}

	@Override
	public void validate() throws DatabaseException
	{
		DateFormat df = DateFormat.getDateTimeInstance();
		
		// A null or empty name fails; this is the only check.
		if(name == null || name.length() == 0)
			throw new DatabaseValidationException("Du må oppgi et navn");
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public long getId()
	{
		return id;
	}

	@Override
	public String toString()
	{
		return name;
	}

	public boolean isInaktiv()
	{
		return inaktiv;
	}

	public void setInaktiv(boolean inaktiv)
	{
		this.inaktiv = inaktiv;
	}
	
	/**
	 * Inserts a new row first to get a fresh id, copies name, description, note, must-have, both
	 * web flags and the standard function id, then saves them to that row.
	 */
	public Function copy() throws DatabaseException
	{
		Function function = new Function();
		function.create();
		function.name = this.name;
		function.description = this.description;
		function.note = this.note;
		function.mustHave = this.mustHave;
		function.egenregistreres = this.egenregistreres;
		function.egenregistreresKategori = this.egenregistreresKategori;
		function.standardFunctionId = this.standardFunctionId;
		function.save();
		return function;
	}
}
