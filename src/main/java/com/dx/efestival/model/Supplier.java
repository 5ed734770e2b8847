/*
 * Maps one leverandor row the same way Person does. loadData reads columns through the prefix,
 * create inserts a bare row for the logged-in partner and keeps the returned id, save writes the
 * editable columns by id, and delete removes the row. values, isChanged and update cover the same
 * eleven fields and leave id out, so keep the three in step.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of leverandor: a supplier, or (ikke_leverandor set) an organisation persons belong to. A
 * prefix given to the constructor is put in front of every column name ("supplier_navn" in
 * ActivityFunction.DEFAULT_SQL). Identity is the id.
 */
public class Supplier extends DataObject {
	private long id;
	private String name;
	private String addr1;
	private String addr2;
	private String postalCode;
	private String post;
	private String tlf;
	private String email;
	private String note;
	/**
	 * The default true means a new object inserts ikke_leverandor false unless
	 * setSupplierOnly(false) is called before create.
	 */
	private boolean supplierOnly = true;
	private long categoryID;
	private String contactPerson;
	private final String prefix;

	public Supplier() {
		this("");
	}

	public Supplier(String prefix) {
		this.prefix = prefix;
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong(prefix + "id");
		name = result.getString(prefix + "navn");
		// The column is read as addresse1 with a double d, the same spelling save writes.
		addr1 = result.getString(prefix + "addresse1");
		addr2 = result.getString(prefix + "addresse2");
		postalCode = result.getString(prefix + "postnr");
		post = result.getString(prefix + "poststed");
		tlf = result.getString(prefix + "telefon");
		email = result.getString(prefix + "epost");
		note = result.getString(prefix + "notat");
		// The stored flag is the inverse of the field. JDBC getBoolean returns false for NULL, so
		// a NULL column loads as a supplier.
		supplierOnly = !result.getBoolean(prefix + "ikke_leverandor");
		categoryID = result.getLong(prefix + "kategori_id");
		contactPerson = result.getString(prefix + "kontaktperson");
	}

	private Object[] values() {
		return new Object[] { name, addr1, addr2, postalCode, post, tlf, email, note, supplierOnly, categoryID, contactPerson };
	}

	@Override
	public boolean isChanged(DataObject object) {
		return isChanged(values(), ((Supplier) object).values());
	}

	@Override
	public void update(DataObject object) {
		Supplier that = (Supplier) object;
		name = that.name;
		addr1 = that.addr1;
		addr2 = that.addr2;
		postalCode = that.postalCode;
		post = that.post;
		tlf = that.tlf;
		email = that.email;
		note = that.note;
		supplierOnly = that.supplierOnly;
		categoryID = that.categoryID;
		contactPerson = that.contactPerson;
	}

	/** Inserts an empty supplier of the logged-in partner; save writes the fields. */
	@Override
	public void create(Object... args) throws DatabaseException {
		name = "";
		// ikke_leverandor is written as !supplierOnly, so calling setSupplierOnly(false) before
		// create inserts an organisation.
		id = Database.execute("insert into leverandor (partner_id, navn, ikke_leverandor) values (?,?,?)",
				Connection.getInstance().getPartner().getPartnerID(), name, !supplierOnly);
		state = 2;
	}

	@Override
	public void save() throws DatabaseException {
		// categoryID 0 is stored as NULL; the other fields are written as they are, and the
		// partner is left unchanged.
		Database.execute("update leverandor set navn = ?, addresse1 = ?, addresse2 = ?, postnr = ?, poststed = ?, telefon = ?, epost = ?, "
				+ "notat = ?, ikke_leverandor = ?, kategori_id = ?, kontaktperson = ? where id = ?", name, addr1, addr2, postalCode, post, tlf,
				email, note, !supplierOnly, categoryID == 0 ? null : categoryID, contactPerson, id);
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from leverandor where id = ?", id);
		state = 4;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass comparison means a subclass object never equals a plain Supplier with the same
		// id, unlike Person's instanceof test.
		if (o == null || getClass() != o.getClass()) return false;
		return id == ((Supplier) o).id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		// Can return null after loading a row whose navn is NULL.
		return name;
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

	public String getAddr1() {
		return addr1;
	}

	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}

	public String getAddr2() {
		return addr2;
	}

	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getTlf() {
		return tlf;
	}

	public void setTlf(String tlf) {
		this.tlf = tlf;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/** True for a supplier, false for an organisation (leverandor.ikke_leverandor). */
	public void setSupplierOnly(boolean supplierOnly) {
		this.supplierOnly = supplierOnly;
	}

	public long getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(long categoryID) {
		this.categoryID = categoryID;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}
}
