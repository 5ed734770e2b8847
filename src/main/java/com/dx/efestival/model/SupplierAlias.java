/*
 * Maps one row of leverandor_alias: an alias name that can be linked to a supplier and a contact
 * person. create inserts only the alias text and the partner id, and keeps what Database.execute
 * returns as the id. save later uses that id in its WHERE clause. isChanged and update cover the
 * supplier id, alias and contact person, while equals and hashCode use the id alone.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SupplierAlias extends DataObject {
    private long id;
    private Long supplierID;
    private String alias;
    private String contactPerson;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        // leverandor_id is read with getLong, so a NULL column gives 0 rather than a null
        // supplierID.
        supplierID = result.getLong("leverandor_id");
        alias = result.getString("alias");
        contactPerson = result.getString("kontaktperson");
    }

    @Override
    public boolean isChanged(DataObject object) {
        SupplierAlias that = (SupplierAlias) object;
        return isChanged(
                new Object[] { this.supplierID, this.alias, this.contactPerson },
                new Object[] { that.supplierID, that.alias, that.contactPerson });
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    @Override
    public void create(Object... args) throws DatabaseException {
        // args[0] must hold the alias text; with no arguments this throws
        // ArrayIndexOutOfBoundsException. The supplier link and contact person are not written
        // here, so a later save must write them.
        id = Database
                .execute(
                        "insert into leverandor_alias (alias, partner_id) values (?, ?)",
                        args[0],
                        Connection.getInstance().getPartner().getPartnerID());
    }

    @Override
    public void update(DataObject object) {
        SupplierAlias that = (SupplierAlias) object;
        this.supplierID = that.supplierID;
        this.alias = that.alias;
        this.contactPerson = that.contactPerson;
    }

    public void setSupplierID(long supplierID) {
        this.supplierID = supplierID;
    }

    public long getId() {
        return id;
    }

    @Override
    public void save() throws DatabaseException {
        // Writes the supplier link and the contact person. Alias is not persisted here.
        Database.execute(
                "update leverandor_alias set leverandor_id = ?, kontaktperson = ? where id = ?",
                supplierID, contactPerson, id);

    }

    public Long getSupplierID() {
        return supplierID;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SupplierAlias that = (SupplierAlias) o;

        if (id != that.id)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves. For any id below
        // 2^32, such as 42, the hash is the id itself.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return alias;
    }
}
