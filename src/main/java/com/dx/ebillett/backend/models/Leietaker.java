/*
 * Maps one row of the ixleietaker table to an editable object through the DataObject life cycle.
 * loadData fills every field from a result row. isChanged and update compare and copy only the
 * nine user-editable fields, and save writes those same fields back by id. create inserts an empty
 * row for the connected partner and then copies the new id into leietaker_nr_dx. Identity in
 * equals and hashCode rests only on the database id, so two instances loaded from the same row are
 * treated as one in lists and hash maps.
 */
package com.dx.ebillett.backend.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Leietaker extends DataObject {
	/**
	 * Primary key of the row; the sole basis for equals and hashCode.
	 */
	private long id;
	private String navn;
	private String addr1;
	private String addr2;
	private String postnummer;
	private String poststed;
	private String telefonNummer;
	private String email;
	private String kontaktPerson;
	/**
	 * Held in leietaker_nr_dx, which create sets equal to id. isChanged, update and save leave it
	 * out, so edits never change it.
	 */
	private long leietakerNR;
	private boolean visIApp;

	/**
	 * Several columns differ from the field names, e.g. postnr feeds postnummer, epost feeds email
	 * and vis_i_program feeds visIApp.
	 */
	@Override
	protected void loadData(ResultSet result) throws SQLException {
		this.id = result.getLong("id");
		this.navn = result.getString("navn");
		this.addr1 = result.getString("addr1");
		this.addr2 = result.getString("addr2");
		this.postnummer = result.getString("postnr");
		this.poststed = result.getString("poststed");
		this.telefonNummer = result.getString("telefon");
		this.email = result.getString("epost");
		this.kontaktPerson = result.getString("kontaktperson");
		this.leietakerNR = result.getLong("leietaker_nr_dx");
		this.visIApp = result.getBoolean("vis_i_program");
	}

	public long getId() {
		return id;
	}

	public long getLeietakerNR() {
		return leietakerNR;
	}
	
	public String getKontaktPerson() {
		return kontaktPerson;
	}

	public String getNavn() {
		return navn;
	}

	public String getAddr1() {
		return addr1;
	}

	public String getAddr2() {
		return addr2;
	}

	public String getPostnummer() {
		return postnummer;
	}

	public String getPoststed() {
		return poststed;
	}

	public String getTelefonNummer() {
		return telefonNummer;
	}

	public String getEmail() {
		return email;
	}
	
	public void setNavn(String navn) {
		this.navn = navn;
	}

	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}

	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}

	public void setPostnummer(String postnummer) {
		this.postnummer = postnummer;
	}

	public void setPoststed(String poststed) {
		this.poststed = poststed;
	}

	public void setTelefonNummer(String telefonNummer) {
		this.telefonNummer = telefonNummer;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setKontaktPerson(String kontaktPerson) {
		this.kontaktPerson = kontaktPerson;
	}

	public boolean isVisIApp() {
		return visIApp;
	}

	public void setVisIApp(boolean visIApp) {
		this.visIApp = visIApp;
	}

	/**
	 * The cast throws ClassCastException for anything but a Leietaker. id and leietakerNR are not
	 * compared, so two rows with equal editable fields count as unchanged.
	 */
	@Override
	public boolean isChanged(DataObject object) {
		Leietaker o = (Leietaker)object;
		return isChanged(
			new Object[] {navn, addr1, addr2, postnummer, poststed, telefonNummer, email, kontaktPerson, visIApp},
			new Object[] {o.navn, o.addr1, o.addr2, o.postnummer, o.poststed, o.telefonNummer, o.email, o.kontaktPerson, o.visIApp});
	}

	/**
	 * Copies the same nine editable fields as isChanged and keeps this object's own id and
	 * leietakerNR.
	 */
	@Override
	public void update(DataObject object) {
		Leietaker o = (Leietaker)object;
		this.navn = o.navn;
		this.addr1 = o.addr1;
		this.addr2 = o.addr2;
		this.postnummer = o.postnummer;
		this.poststed = o.poststed;
		this.telefonNummer = o.telefonNummer;
		this.email = o.email;
		this.kontaktPerson = o.kontaktPerson;
		this.visIApp = o.visIApp;
	}

	/**
	 * The value returned by the insert becomes id. The second statement copies it into
	 * leietaker_nr_dx, so a new row with id 57 also gets leietaker_nr_dx 57. args are ignored.
	 */
	@Override
	public void create(Object... args) throws DatabaseException {
		this.id = Database.execute("insert into ixleietaker (p_id) values (?)", Connection.getInstance().getPartner().getPartnerID());
		Database.execute("update ixleietaker set leietaker_nr_dx = ? where id = ?", id, id);
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from ixleietaker where id = ?", id);
	}

	@Override
	public void save() throws DatabaseException {
		// Parameter order must match the placeholders, with id last for the where clause.
		Database.execute("update ixleietaker set navn = ?, addr1 = ?, addr2 = ?, postnr = ?, poststed = ?, telefon = ?, epost = ?, kontaktperson = ?, vis_i_program = ? where id = ?",
			navn, addr1, addr2, postnummer, poststed, telefonNummer, email, kontaktPerson, visIApp, id);
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof Leietaker && ((Leietaker)obj).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits of id into the low 32, matching equals, which compares id alone.
		return (int)(id ^ (id >>> 32));
	}
}
