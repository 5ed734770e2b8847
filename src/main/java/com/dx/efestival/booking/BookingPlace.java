/*
 * Maps one row of the overnattingssted table to an editable object. loadData reads the columns,
 * and save writes the ten editable fields back by id. create inserts a row tied to the current
 * partner and keeps what Database.execute returns as id, and delete removes the row by id.
 * isChanged and update compare and copy those same ten fields, while equals and hashCode use only
 * id, so two loads of one row are equal even when their fields differ.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BookingPlace extends DataObject
{
	private long id;
	private String name;
	private String adress1;
	private String adress2;
	private String postalCode;
	private String post;
	private String telephone;
	private String fax;
	private String email;
	private String contact;
	private String note;
	private int alotments;
	
	/**
	 * Binds the order ID first and the partner ID second. The left join keeps places that have no
	 * allotment in that order, and rows are sorted by name.
	 */
	public static final String sql = "select overnattingssted.*, count(*) as antall from overnattingssted left join romtildeling on overnattingssted.id = romtildeling.overnattingssted_id and romtildeling.ordre_id = ? where partner_id = ? group by overnattingssted.id order by overnattingssted.navn";

	@Override
	protected void loadData(ResultSet result) throws SQLException
	{
		id = result.getLong("id");
		name = result.getString("navn");
		adress1 = result.getString("adresse1");
		adress2 = result.getString("adresse2");
		post = result.getString("poststed");
		postalCode = result.getString("postnr");
		telephone = result.getString("telefon");
		fax = result.getString("faks");
		email = result.getString("epost");
		contact = result.getString("kontaktperson");
		note = result.getString("notat");
	}

	@Override
	public boolean isChanged(DataObject object)
	{
		BookingPlace that = (BookingPlace) object;
		// The two arrays are compared position by position, so their field order must stay
		// identical; id is not compared.
		return isChanged(
				new Object[]{name, adress1, adress2, post, postalCode, telephone, fax, email, contact, note},
				new Object[]{that.name, that.adress1, that.adress2, that.post, that.postalCode, that.telephone, that.fax, that.email, that.contact, that.note});
	}

	@Override
	public void create(Object... args) throws DatabaseException
	{
		// The new row holds only the partner ID, and the other fields are written later by save.
		id = Database.execute("insert into overnattingssted (partner_id) values (?)", Connection.getInstance().getPartner().getPartnerID());
	}

	@Override
	public void delete() throws DatabaseException
	{
		Database.execute("delete from overnattingssted where id = ?", id);
	}

	@Override
	public void save() throws DatabaseException
	{
		// Parameters follow the column list, with postnr before poststed and id last in the where
		// clause.
		Database.execute("update overnattingssted set navn = ?, adresse1 = ?, adresse2 = ?, postnr = ?, poststed = ?, telefon = ?, faks = ?, epost = ?, kontaktperson = ?, notat = ? where id = ?", name, adress1, adress2, postalCode, post, telephone, fax, email, contact, note, id);
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAdress1()
	{
		return adress1;
	}

	public void setAdress1(String adress1)
	{
		this.adress1 = adress1;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public String getAdress2()
	{
		return adress2;
	}

	public void setAdress2(String adress2)
	{
		this.adress2 = adress2;
	}

	public String getPostalCode()
	{
		return postalCode;
	}

	public void setPostalCode(String postalCode)
	{
		this.postalCode = postalCode;
	}

	public String getPost()
	{
		return post;
	}

	public void setPost(String post)
	{
		this.post = post;
	}

	public String getTelephone()
	{
		return telephone;
	}

	public void setTelephone(String telephone)
	{
		this.telephone = telephone;
	}

	public String getFax()
	{
		return fax;
	}

	public void setFax(String fax)
	{
		this.fax = fax;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getContact()
	{
		return contact;
	}

	public void setContact(String contact)
	{
		this.contact = contact;
	}

	@Override
	public void update(DataObject object)
	{
		// Copies the ten editable fields but keeps this object's id, so it still refers to its own
		// row.
		BookingPlace that = (BookingPlace) object;
		this.name = that.name;
		this.adress1 = that.adress1;
		this.adress2 = that.adress2;
		this.post = that.post;
		this.postalCode = that.postalCode;
		this.telephone = that.telephone;
		this.fax = that.fax;
		this.email = that.email;
		this.contact = that.contact;
		this.note = that.note;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof BookingPlace))
			return false;

		BookingPlace that = (BookingPlace) o;

		// Identity is the database key alone, so objects with the same id are equal whatever their
		// field values.
		if (id != that.id)
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into an int by XOR of its high and low halves. For example, id 5
		// hashes to 5, which stays consistent with equals.
		return (int) (id ^ (id >>> 32));
	}
}
