/*
 * Represents one customer row of the kunde table and moves it between the database and Java
 * fields. loadData fills the fields from a query result. create inserts a new row tied to the
 * partner of the current Connection and keeps the returned id. save and delete then address the
 * row by that id, so create or loadData must run before either of them. Blank e-mail text becomes
 * null both in the constructors and on save. equals and hashCode rest on id alone, and matches
 * gives a case-insensitive text search for customer lookups.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Kunde extends DataObject {
    /**
     * Zero until loadData or create sets it; save, delete, equals and hashCode all depend on it.
     */
    private long id;
    private String name;
    private String email;
    private String addresse;
    private String tlf;
    private boolean kreditt;
    private String contactPerson;
    private String post;
    private String postalCode;
    private String reskontoNr;

    public Kunde() {
    }

    public Kunde(String name, String addresse, String email, String tlf) {
        this.name = name;
        this.addresse = addresse;
        // An e-mail of only whitespace, such as "  ", trims to length 0 and is stored as null,
        // while null itself stays null.
        this.email = email != null && email.trim().length() == 0 ? null : email;
        this.tlf = tlf;
    }

    public Kunde(String name, String postNummer, String poststed, String resKonto, String kontaktPerson, String email, String addresse, String tlf, boolean kreditt) {
        this.name = name;
        this.postalCode = postNummer;
        this.post = poststed;
        this.reskontoNr = resKonto;
        this.contactPerson = kontaktPerson;
        this.email = email != null && email.trim().length() == 0 ? null : email;
        this.addresse = addresse;
        this.tlf = tlf;
        this.kreditt = kreditt;
    }

    /**
     * Column names differ from the field names, for example navn fills name, epost fills email and
     * sted fills post.
     */
    @Override
    protected void loadData(ResultSet result) throws SQLException {
        this.id = result.getLong("id");
        this.name = result.getString("navn");
        this.addresse = result.getString("addresse");
        this.tlf = result.getString("telefon");
        this.email = result.getString("epost");
        this.kreditt = result.getBoolean("kreditt");
        this.contactPerson = result.getString("kontaktperson");
        this.post = result.getString("sted");
        this.postalCode = result.getString("postnummer");
        this.reskontoNr = result.getString("reskontonummer");
    }


    @Override
    public boolean isChanged(DataObject object) {
        return false;
    }

    @Override
    public void update(DataObject object) {
    }

    /**
     * Inserts every field except kreditt and id. The partner id comes from the currently connected
     * partner, and the value Database.execute returns becomes this customer's id.
     */
    public void create(Object... args) throws DatabaseException {
        this.id = Database.execute("insert into kunde (navn, addresse, telefon, epost, p_id, " +
                "kontaktperson, postnummer, sted, reskontonummer) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", this.name, this.addresse, this.tlf, this.email, Connection.getInstance().getPartner().getPartnerID(), this.contactPerson, this.postalCode, this.post, this.reskontoNr);
    }

    @Override
    public void save() throws DatabaseException {
        // Repeats the blank-to-null rule for e-mail because setEmail stores its argument
        // unchanged.
        Database.execute("update kunde set navn = ?, addresse = ?, telefon = ?, epost = ?, kreditt = ?, " +
                "kontaktperson = ?, postnummer = ?, sted = ?, reskontonummer = ? where id = ?", this.name, this.addresse, this.tlf, this.email != null && this.email.trim().length() == 0 ? null : this.email, this.kreditt, this.contactPerson, this.postalCode, this.post, this.reskontoNr, this.id);
    }

    @Override
    public void delete() throws DatabaseException {
        Database.execute("delete from kunde where id = ?", this.id);
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getReskontoNr() {
        return reskontoNr;
    }

    public void setReskontoNr(String reskontoNr) {
        this.reskontoNr = reskontoNr;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isKreditt() {
        return kreditt;
    }

    public void setKreditt(boolean kreditt) {
        this.kreditt = kreditt;
    }

    public String getAddresse() {
        return addresse;
    }

    public void setAddresse(String addresse) {
        this.addresse = addresse;
    }

    public String getTlf() {
        return tlf;
    }

    public void setTlf(String tlf) {
        this.tlf = tlf;
    }

    

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Kunde kunde = (Kunde) o;

        if (id != kunde.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of id into the low ones, so id 5 gives 5; this matches equals,
        // which compares only id.
        return (int) (id ^ (id >>> 32));
    }



    /**
     * Lower-cases the query once and looks for it as a substring of phone, name, e-mail and
     * address, in that order. Only email is checked for null, since blank e-mails are stored as
     * null.
     */
    public boolean matches(String txt) {
        txt = txt.toLowerCase();

        return this.tlf.toLowerCase().contains(txt) ||
                this.name.toLowerCase().contains(txt) ||
                (this.email != null && this.email.toLowerCase().contains(txt)) ||
                this.addresse.toLowerCase().contains(txt);
    }
}
