/*
 * Models a row of the ressurs table, joined with its group and supplier names, and optionally with
 * how many units are booked in a period. Queries start from sql or sql_with_booking; loadData
 * reads a row, with an optional column prefix so the fields can come from a wider join. isChanged
 * compares editable fields against another copy, update copies them across, validate requires a
 * name, and create, save and delete write to ressurs by id.
 */
package com.dx.efestival.model;

import com.dx.common.Logger;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;

public class Resource extends DataObject {
	public static String sql = "select ressurs.*, ressurs_gruppe.navn as gruppe_navn, leverandor.navn as leverandor_navn from ressurs left join ressurs_gruppe on ressurs_gruppe_id = ressurs_gruppe.id left join leverandor on leverandor_id = leverandor.id where ressurs.partner_id = ?";
	/**
	 * Placeholders are six booking period bounds, then the partner id. A ressurs_booking row joins
	 * when it spans the first bound pair, spans the second pair, or lies inside the third pair;
	 * matching antall values are summed per resource, and the sum is NULL when none match.
	 */
	public static String sql_with_booking = "select sum(ressurs_booking.antall) as booked_antall, ressurs.*, ressurs_gruppe.navn as gruppe_navn, leverandor.navn as leverandor_navn from ressurs left join ressurs_gruppe on ressurs_gruppe_id = ressurs_gruppe.id left join ressurs_booking on ressurs.id = ressurs_booking.ressurs_id and ((ressurs_booking.fra <= ? and ressurs_booking.til >= ?) or (ressurs_booking.fra <= ? and ressurs_booking.til >= ?) or (ressurs_booking.fra >= ? and ressurs_booking.til <= ?)) left join leverandor on leverandor_id = leverandor.id where ressurs.partner_id = ? group by ressurs.id";
	/**
	 * Cache of allowed unit values for getUnits, shared by all instances and loaded on first use.
	 */
	private static String enums[] = null;
	
	private long id;
	private Long supplierID;
	private Long resourceGroupID;
	private String name;
	private String supplierName;
	private String resourceGroupName;
	private String unit;
	private Float number;
	private String description;
	private String note;
    private int booked = 0;
	/**
	 * Prepended to every column name in loadData; empty for the no-argument constructor.
	 */
	private String prefix;
	
	public Resource() {
		this("");
	}

	public Resource(String pre) {
		prefix = pre;
	}
	
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong(prefix+"id");
		// Group and supplier ids are read as objects so a NULL stays null instead of becoming 0 as
		// getLong would give.
		Number idNumber = (Number)result.getObject(prefix+"ressurs_gruppe_id");
		resourceGroupID = idNumber != null ? idNumber.longValue() : null;
		idNumber = (Number)result.getObject(prefix+"leverandor_id");
		supplierID = idNumber != null ? idNumber.longValue() : null;
		name = result.getString(prefix+"navn");
		supplierName = result.getString(prefix+"leverandor_navn");
		resourceGroupName = result.getString(prefix+"gruppe_navn");
		unit = result.getString(prefix+"enhet");
		Number amount = (Number) result.getObject(prefix+"antall");
		number = amount == null ? null : amount.floatValue();  
		description = result.getString(prefix+"beskrivelse");
		note = result.getString(prefix+"merknad");
		
		// booked_antall finnes bare i sql_with_booking
		try {
		    // getInt returns 0 for a NULL sum; when the column is absent the caught exception
		    // leaves booked at its current value, 0 for a fresh object.
		    booked = result.getInt(prefix+"booked_antall");
		}catch (SQLException ignored) {}
	}

	public boolean isChanged(DataObject object) {
		Resource that = (Resource) object;
		// Only fields written by save are compared; the joined names and booked count are left
		// out, though update copies the names too.
		boolean changed = isChanged(new Object[] {
				supplierID, resourceGroupID, name, unit, number, description, note
		},
		new Object[] {
				that.supplierID, that.resourceGroupID, that.name, that.unit, that.number, that.description, that.note								
		});
		if (changed) Logger.log(Logger.LogType.DEBUG, name + " was changed");
		return changed;
	}

	@Override
	public void update(DataObject object) {
		Resource that = (Resource) object;
		this.supplierID = that.supplierID;
		this.resourceGroupID = that.resourceGroupID;
		this.resourceGroupName = that.resourceGroupName;
		this.supplierName = that.supplierName;
		this.name = that.name;
		unit = that.unit;
		number = that.number;
		this.description = that.description;
		this.note = that.note;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Resource resource = (Resource) o;

		if (id != resource.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	public void create(Object ... args) throws DatabaseException {
		// Passing false as the first argument gives an empty name; no arguments or any other value
		// gives "<ny>". The new row belongs to the connected partner.
		name = (args.length > 0 && args[0].equals(false)) ? "" : "<ny>";
		// The value Database.execute returns for the insert becomes this resource's id, which save
		// and delete later use as the key.
		id = Database.execute("insert into ressurs (partner_id, navn) values (?,?)", 
				new Object[] {Connection.getInstance().getPartner().getPartnerID(), name});
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update ressurs set ressurs_gruppe_id = ?, leverandor_id = ?, navn = ?, enhet = ?, antall = ?, beskrivelse = ?, merknad = ? where id = ?", 
				new Object[] {resourceGroupID, supplierID, name, unit, number, description, note, id});
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from ressurs where id = ?", new Object[] {id});
	}

	@Override
	public void validate() throws DatabaseException {
		DateFormat.getDateTimeInstance();
		if (name == null || name.length() == 0) throw new DatabaseValidationException("Du må oppgi et navn");		
	}

	public static String[] getUnits() throws SQLException, DatabaseException {
		// The first call asks the database for the enum values of ressurs.enhet; later calls
		// return the same cached array.
		if (enums == null) enums = Database.getEnumTypes("ressurs","enhet");
		return enums;
	}
		
	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public void setResourceGroupName(String resourceGroupName) {
		this.resourceGroupName = resourceGroupName;
	}

	public void setSupplierID(Long supplierID) {
		this.supplierID = supplierID;
	}

	public void setResourceGroupID(Long resourceGroupID) {
		this.resourceGroupID = resourceGroupID;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setNumber(Float number) {
		this.number = number;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Long getSupplierID() {
		return supplierID;
	}

	public Long getResourceGroupID() {
		return resourceGroupID;
	}

	public String getName() {
		return name;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public String getResourceGroupName() {
		return resourceGroupName;
	}

	public String getUnit() {
		return unit;
	}

	public Float getNumber() {
		return number;
	}
	
	public String getDescription() {
		return description;
	}

	public String getNote() {
		return note;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	@Override
	public String toString() {
		return name;
	}

	public int getAvailable() {
		// Total minus booked, truncated toward zero: number 10.5 and booked 3 give 7.5, returned
		// as 7.
		return (int) (number - booked);
	}

	public int getBooked() {
		return booked;
	}
}
