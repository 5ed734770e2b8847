/*
 * Models a row of ressurs_gruppe: a name, description, note and default unit. loadData reads the
 * row by column name, isChanged and update cover the four text fields, validate requires a name,
 * and create, save and delete write to ressurs_gruppe with the id as key. getUnits lists the
 * values allowed for standard_enhet.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;

public class ResourceGroup extends DataObject {
	private long id;
	private String name;
	private String description;
	private String note;
	private String unit;
    /**
     * Allowed default units, shared by all instances and fetched from the database on the first
     * getUnits call.
     */
    private static String[] enums = null;

	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		name = result.getString("navn");
		description = result.getString("beskrivelse");
		note = result.getString("merknad");
		unit = result.getString("standard_enhet");
	}

	/**
	 * Compares only the four editable fields; the id is left out because it identifies the row
	 * rather than its content.
	 */
	public boolean isChanged(DataObject object) {
		ResourceGroup that = (ResourceGroup) object;
		return isChanged(new Object[] {
				name, description, note, unit
		},
		new Object[] {
				that.name, that.description, that.note, that.unit									
		});		
	}

	@Override
	public void update(DataObject object) {
		ResourceGroup that = (ResourceGroup) object;
		name = that.name;
		description = that.description;
		note = that.note;
		unit = that.unit;
	}
	
	public void create(Object ... args) throws DatabaseException {
		// false as the first argument creates the row with an empty name, otherwise "<ny>"; the
		// partner comes from the current connection and the id from what Database.execute returns.
		name = (args.length > 0 && args[0].equals(false)) ? "" : "<ny>";
		id = Database.execute("insert into ressurs_gruppe (partner_id, navn) values (?,?)", 
				new Object[] {Connection.getInstance().getPartner().getPartnerID(), name});
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update ressurs_gruppe set navn = ?, beskrivelse = ?, merknad = ?, standard_enhet = ? where id = ?", 
				new Object[] {name, description, note, unit, id});
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from ressurs_gruppe where id = ?", new Object[] {id});
	}

	/**
	 * Equality and hash depend on id alone, so two loads of the same row are equal even when their
	 * fields differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ResourceGroup that = (ResourceGroup) o;

		if (id != that.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public void validate() throws DatabaseException {
		DateFormat.getDateTimeInstance();
		
		// A null or zero-length name fails validation; a name of only spaces passes.
		if (name == null || name.length() == 0) throw new DatabaseValidationException("Du må oppgi et navn");		
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}

	public String getUnit() {
		return unit;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public static String[] getUnits() throws SQLException, DatabaseException {
		if (enums == null) enums = Database.getEnumTypes("ressurs_gruppe","standard_enhet");
		return enums;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
