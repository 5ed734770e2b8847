/*
 * Maps one row of the transportmiddel table to an object and writes it back. loadData fills the
 * fields from a query row. create inserts a minimal row for the connected partner and keeps the
 * returned value as id. save and delete then address that row by id. isChanged and update compare
 * or copy the eleven editable fields of another instance, leaving id aside. equals and hashCode
 * depend on id alone.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TransportVehicle extends DefaultDataObject {
	/**
	 * Stored by constant name in column sertifikat_krav. loadData rebuilds it with valueOf, so the
	 * stored text must match a constant name exactly, case included, or loading throws.
	 */
	public static enum Certificate {
		M, A1, A, B, BE, C1, C1E, C, CE, D1, D1E, D, DE, T
	};
	/**
	 * Stored by name in column storleik, with the same exact-match rule in loadData.
	 */
	public static enum Size {
		liten, middels, stor
	}
	public static enum Type {
		varebil, personbil, kombi
	}
	private long id;
	/**
	 * These defaults (B, liten, personbil) are what create inserts when the caller sets nothing
	 * before creating.
	 */
	private Certificate certificate = Certificate.B;
	private Size size = Size.liten;
	private Type type = Type.personbil;
	private double capaityGoods;
	private int capacityPersons;
	private String name;
	private String description;
	private String registration;
	private Long driverID;
	private String note;
	private Long supplierID;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		super.loadData(result);
		id = result.getLong("id");
		// Enum.valueOf throws IllegalArgumentException for unknown text and NullPointerException
		// for a NULL column, so each of the three enum columns must hold a valid name.
		size = Size.valueOf(result.getString("storleik"));
		certificate = Certificate.valueOf(result.getString("sertifikat_krav"));
		type = Type.valueOf(result.getString("type"));
		name = result.getString("navn");
		description = result.getString("beskrivelse");
		registration = result.getString("typegodkjenning");
		capacityPersons = result.getInt("kapasitet_personell");
		capaityGoods = result.getDouble("kapasitet_varer");
		// getLong gives 0 for SQL NULL, so wasNull is checked to keep driverID null for a
		// vehicle without a driver.
		driverID = result.getLong("person_id");
		if (result.wasNull()) driverID = null;
		note = result.getString("notat");
		supplierID = result.getLong("leverandor_id");
		if (result.wasNull()) supplierID = null;
	}

	public long getId() {
		return id;
	}
	
	public Long getDriverID() {
		return driverID;
	}
	
	public void setDriverID(Long driverID) {
		this.driverID = driverID;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}

	public Size getSize() {
		return size;
	}

	public void setSize(Size size) {
		this.size = size;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public double getCapaityGoods() {
		return capaityGoods;
	}

	public void setCapaityGoods(double capaityGoods) {
		this.capaityGoods = capaityGoods;
	}

	public int getCapacityPersons() {
		return capacityPersons;
	}

	public void setCapacityPersons(int capacityPersons) {
		this.capacityPersons = capacityPersons;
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

	public String getRegistration() {
		return registration;
	}

	public void setRegistration(String registration) {
		this.registration = registration;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Long getSupplierID() {
		return supplierID;
	}

	public void setSupplierID(Long supplierID) {
		this.supplierID = supplierID;
	}

	@Override
	public boolean isChanged(DataObject object) {
		// The cast throws ClassCastException for any other DataObject type. The two arrays are
		// compared position by position, so their order must match; id is left out, so two rows
		// with equal fields count as unchanged.
		TransportVehicle that = (TransportVehicle) object;
		return isChanged(
			new Object [] { certificate, size, type, name, description, registration, capacityPersons, capaityGoods, driverID, note, supplierID }, 
			new Object [] { that.certificate, that.size, that.type, that.name, that.description, that.registration, that.capacityPersons, that.capaityGoods, that.driverID, that.note, that.supplierID }
		);
	}
	
	@Override
	public void update(DataObject object) {
		// Copies exactly the fields that isChanged compares, so after update isChanged against the
		// same object reports no change; id stays this object's own.
		TransportVehicle that = (TransportVehicle) object;
		super.update(object);
		certificate = that.certificate;
		type = that.type;
		size = that.size;
		name = that.name;
		description = that.description;
		registration = that.registration;
		capacityPersons = that.capacityPersons;
		capaityGoods = that.capaityGoods;
		driverID = that.driverID;
		note = that.note;
		supplierID = that.supplierID;
	}
	
	@Override
	public void create(Object... args) throws DatabaseException {
		// Only partner, certificate, size and type are inserted. Name, capacities, driver, note and
		// supplier reach the row only through a later save.
		id = Database.execute("insert into transportmiddel (partner_id, sertifikat_krav, storleik, type) values (?, ?, ?, ?)", new Object [] { Connection.getInstance().getPartner().getPartnerID(), certificate.toString(), size.toString(), type.toString() });
	}
	
	@Override
	public void save() throws DatabaseException {
		// Enums are written with toString, which gives the constant name that valueOf in loadData
		// expects. A null driverID or supplierID is passed as null, so the column is cleared.
		Database.execute("update transportmiddel set navn = ?, beskrivelse = ?, typegodkjenning = ?, sertifikat_krav = ?, type = ?, storleik = ?, kapasitet_personell = ?, kapasitet_varer = ?, person_id = ?, notat = ?, leverandor_id = ? where id = ?", 
			new Object [] { name, description, registration, certificate.toString(), type.toString(), size.toString(), capacityPersons, capaityGoods, driverID, note, supplierID, id });
	}
	
	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from transportmiddel where id = ?", new Object [] { id });
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if ( !(o instanceof TransportVehicle )) return false;
		final TransportVehicle that = (TransportVehicle) o;
		// Only id decides equality, so two vehicles not yet created, both with id 0, are equal.
		if (id != that.id) return false;
		return true;
	}
	
	@Override
    public int hashCode() {
		// Folds the 64-bit id into an int by XOR of its high and low halves. For example, id 5
		// gives 5, and id 2^32 gives 1.
		return (int) (id ^ (id >>> 32));
	}
}
