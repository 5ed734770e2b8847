/*
 * Maps one person row to fields and back. loadData reads a result row through the column prefix,
 * create inserts a minimal row and keeps the returned id, save writes every editable column by id,
 * and delete removes the link rows before the person. values, isChanged and update cover the same
 * editable fields, so another instance of the same row can be compared with this one and copied
 * into it. equals and hashCode use only id, so two loaded copies of one row are equal whatever
 * their other fields hold.
 */
package com.dx.efestival.model;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.sms.SMSHandler;
import com.dx.net.RemoteHttpProxy;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * A row of person: staff, volunteers and artist members of a partner. A prefix given to the
 * constructor is put in front of every column name, so aliased columns of a joined query
 * ("pers_id", ...) can be read. Identity is the id.
 */
public class Person extends DataObject {

	/** Stored as text in person.status. */
	public enum Status {
		aktiv, arkiv, registrert, sperret
	}

	protected long id;
	private long partnerID;
	private String firstName;
	private String lastName;
	private String addr1;
	private String addr2;
	private String postalCode;
	private String post;
	private String telephone;
	private String mobilePhone;
	private String email;
	private Date birth;
	private String note;
	/**
	 * New objects start as aktiv, and loadData also falls back to aktiv when the column is null.
	 */
	private Status status = Status.aktiv;
	private long categoryID;
	private long organizationID;
	private long organizationAliasID;
	private String title;
	private long accessLevelID;
	private String userNote;
	private Date created;
	/**
	 * Only create sets this.
	 */
	private boolean justCreated;
	/**
	 * Empty for the no-argument constructor, so plain column names are read.
	 */
	private final String prefix;

	public Person() {
		this("");
	}

	public Person(String prefix) {
		this.prefix = prefix;
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong(prefix + "id");
		partnerID = result.getLong(prefix + "partner_id");
		firstName = result.getString(prefix + "fornavn");
		lastName = result.getString(prefix + "etternavn");
		addr1 = result.getString(prefix + "adresse1");
		addr2 = result.getString(prefix + "adresse2");
		postalCode = result.getString(prefix + "postnr");
		post = result.getString(prefix + "poststed");
		telephone = result.getString(prefix + "telefon");
		mobilePhone = result.getString(prefix + "mobil");
		email = result.getString(prefix + "epost");
		birth = result.getDate(prefix + "fodselsdato");
		note = result.getString(prefix + "note");
		String strStatus = result.getString(prefix + "status");
		// A null column gives aktiv; text that matches no constant makes valueOf throw
		// IllegalArgumentException.
		status = strStatus != null ? Status.valueOf(strStatus) : Status.aktiv;
		categoryID = result.getLong(prefix + "kategori_id");
		organizationID = result.getLong(prefix + "organisasjon_id");
		organizationAliasID = result.getLong(prefix + "organisasjon_alias_id");
		title = result.getString(prefix + "tittel");
		accessLevelID = result.getLong(prefix + "tilgang_akkreditering_id");
		userNote = result.getString(prefix + "bruker_note");
		created = result.getTimestamp(prefix + "created");
	}

	/**
	 * The order must be the same for both objects being compared. id, partnerID and created are
	 * left out, so they never count as a change.
	 */
	private Object[] values() {
		return new Object[] { firstName, lastName, addr1, addr2, postalCode, post, telephone, mobilePhone, email, birth, note,
				status, categoryID, organizationID, organizationAliasID, title, accessLevelID, userNote };
	}

	@Override
	public boolean isChanged(DataObject object) {
		// Hands the two field arrays to DataObject's comparison; an argument that is not a Person
		// throws ClassCastException.
		return isChanged(values(), ((Person) object).values());
	}

	@Override
	public void update(DataObject object) {
		// Copies exactly the fields in values() and nothing else, so id, partnerID, created and
		// justCreated stay as they are; keep this list in step with values().
		Person that = (Person) object;
		firstName = that.firstName;
		lastName = that.lastName;
		addr1 = that.addr1;
		addr2 = that.addr2;
		postalCode = that.postalCode;
		post = that.post;
		telephone = that.telephone;
		mobilePhone = that.mobilePhone;
		email = that.email;
		birth = that.birth;
		note = that.note;
		status = that.status;
		categoryID = that.categoryID;
		organizationID = that.organizationID;
		organizationAliasID = that.organizationAliasID;
		title = that.title;
		accessLevelID = that.accessLevelID;
		userNote = that.userNote;
	}

	/**
	 * Inserts an active person of the logged-in partner with an empty name. args may give the first
	 * name and the partner id.
	 */
	@Override
	public void create(Object... args) throws DatabaseException {
		// A missing or null first argument gives an empty first name; any other object is turned
		// into text with toString.
		firstName = args.length > 0 && args[0] != null ? args[0].toString() : "";
		// A last name set before create is kept; otherwise it becomes empty rather than null.
		if (lastName == null) lastName = "";
		// A second argument must be a Number or a ClassCastException follows; without one the
		// logged-in partner's id is used.
		partnerID = args.length > 1 ? ((Number) args[1]).longValue() : Connection.getInstance().getPartner().getPartnerID();
		status = Status.aktiv;
		created = new Date();
		// Only the fields needed for a new row are inserted; the value Database.execute returns
		// becomes the id that save, delete and equals rely on.
		id = Database.execute("insert into person (partner_id, fornavn, etternavn, status, created) values (?,?,?,?,?)", partnerID,
				firstName, lastName, status, created);
		state = 2;
		justCreated = true;
	}

	@Override
	public void save() throws DatabaseException {
		// birth goes in as a java.sql.Date, so it is bound as a date value. Zero ids go through
		// nullIfZero and are stored as NULL. partner_id and created are never rewritten here.
		Database.execute("update person set fornavn = ?, etternavn = ?, adresse1 = ?, adresse2 = ?, postnr = ?, poststed = ?, telefon = ?, "
				+ "mobil = ?, epost = ?, fodselsdato = ?, note = ?, status = ?, kategori_id = ?, organisasjon_id = ?, "
				+ "organisasjon_alias_id = ?, tittel = ?, tilgang_akkreditering_id = ?, bruker_note = ? where id = ?", firstName, lastName,
				addr1, addr2, postalCode, post, telephone, mobilePhone, email, birth == null ? null : new java.sql.Date(birth.getTime()),
				note, status, nullIfZero(categoryID), nullIfZero(organizationID), nullIfZero(organizationAliasID), title,
				nullIfZero(accessLevelID), userNote, id);
	}

	private static Long nullIfZero(long value) {
		// For example, a categoryID of 0 is written as NULL and 7 is written as 7.
		return value == 0 ? null : value;
	}

	/** Deletes the person with its functions and project memberships. */
	@Override
	public void delete() throws DatabaseException {
		// The person_funksjon and person_prosjekt rows that point at this id are removed before
		// the person row, so none is left pointing at a deleted id.
		Database.execute("delete from person_funksjon where person_id = ?", id);
		Database.execute("delete from person_prosjekt where person_id = ?", id);
		Database.execute("delete from person where id = ?", id);
		state = 4;
	}

	/** Persons with activities are archived instead of deleted. */
	public void archive() throws DatabaseException {
		status = Status.arkiv;
		// Only the status column is written; other edits to the object stay unsaved until save.
		Database.execute("update person set status = ? where id = ?", status, id);
	}

	/**
	 * Gives the person a new password for Min Side and sends it by SMS (run by the server's /pwd
	 * servlet for the web page's "forgotten password").
	 */
	public void resendPassword() throws DatabaseException, IOException {
		// A number made only of spaces is also refused, and nothing has been changed when this
		// throws.
		if (mobilePhone == null || mobilePhone.trim().length() == 0) {
			throw new DatabaseException("Personen har ikke mobilnummer");
		}
		String pwd = TextUtil.generatePassword();
		// Only the MD5 hash is stored; the plain password exists only in the SMS text. If sending
		// then throws IOException, the new hash has already been written.
		Database.execute("update person set password = ? where id = ?", TextUtil.md5(pwd.getBytes()), id);
		RemoteHttpProxy.getInstance(SMSHandler.class).sendSMS(partnerID, mobilePhone,
				String.format("Ditt nye passord er %s. Bruk mobilnummer som login.", pwd), "Passord", true, id, null,
				SMSHandler.SMS_CATEGORY.sms, SMSHandler.SMS_TYPE.system);
	}

	public String getStatusDescription() {
		switch (status) {
		case arkiv:
			return "arkivert";
		case registrert:
			return "nyregistrert";
		case sperret:
			return "sperret";
		// aktiv falls through to here.
		default:
			return "aktiv";
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Person)) return false;
		// Because of instanceof, a subclass object with the same id also counts as equal.
		return id == ((Person) o).id;
	}

	@Override
	public int hashCode() {
		// Folds the two halves of the long into an int, giving the same value as
		// Long.hashCode(id).
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return getName();
	}

	/** First and last name. */
	public String getName() {
		// Null parts count as empty and trim removes the spare space, so first name "Ola" with a
		// null last name gives "Ola".
		return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
	}

	/** A person made by create in this session; the filters of the register keep showing it. */
	public boolean isJustCreated() {
		return justCreated;
	}

	/**
	 * A person taken over from an imported register (TopTour's PersonImport): names, address and
	 * birth year only, no telephone, mobile or e-mail, which the kiosk asks for.
	 */
	public boolean isImported() {
		// id != 0 leaves out a person that was never inserted. blank treats null and
		// whitespace-only text alike.
		return id != 0 && blank(telephone) && blank(mobilePhone) && blank(email);
	}

	private static boolean blank(String text) {
		return text == null || text.trim().length() == 0;
	}

	public long getId() {
		return id;
	}

	public long getPartnerID() {
		return partnerID;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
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

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getBirth() {
		return birth;
	}

	public void setBirth(Date birth) {
		this.birth = birth;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public long getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(long categoryID) {
		this.categoryID = categoryID;
	}

	public long getOrganizationID() {
		return organizationID;
	}

	public void setOrganizationID(long organizationID) {
		this.organizationID = organizationID;
	}

	public long getOrganizationAliasID() {
		return organizationAliasID;
	}

	public void setOrganizationAliasID(long organizationAliasID) {
		this.organizationAliasID = organizationAliasID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getAccessLevelID() {
		return accessLevelID;
	}

	public void setAccessLevelID(long accessLevelID) {
		this.accessLevelID = accessLevelID;
	}

	public String getUserNote() {
		return userNote;
	}

	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}

	public Date getCreated() {
		return created;
	}
}
