/*
 * Represents one partner's standard price category as a row of ixstd_prices. loadData fills it
 * when DataObject.load runs a query, create inserts it, and save and delete address it by id.
 * isChanged and update work on the same editable fields and leave id and partnerID untouched.
 * Stored objects are equal by id, and unsaved ones (negative id) only by identity.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class StandardCategory extends DataObject {

    /**
     * Stays -1 until loadData or create assigns it; equals and hashCode treat any negative value
     * as unsaved.
     */
    private long id = -1;
    private long partnerID;
    private String text;
    private int rank;
    private boolean not_on_web = false;
    private int minimum;
    private String mnemonic;
    private int authorization;
    private String warning;
    private String confirmation;

    public long getId() {
        return id;
    }

    public int getAuthorization() {
        return authorization;
    }

    public void setAuthorization(int authorization) {
        this.authorization = authorization;
    }

    public long getPartnerID() {
        return partnerID;
    }

    public String getText() {
        return text;
    }

    public int getRank() {
        return rank;
    }

    public boolean isNot_on_web() {
        return not_on_web;
    }

    public int getMinimum() {
        return minimum;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setNot_on_web(boolean not_on_web) {
        this.not_on_web = not_on_web;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("stdprice_id");
        partnerID = result.getLong("p_id");
        text = result.getString("text");
        rank = result.getInt("rank");
        not_on_web = result.getBoolean("not_on_web");
        minimum = result.getInt("minimum");
        mnemonic = result.getString("mnemonic");
        warning = result.getString("warning");
        confirmation = result.getString("confirmation");

        // A null mnemonic is stored as "", so getMnemonic and hasSetMnemonic treat it as not set.
        if (mnemonic == null) {
            mnemonic = "";
        }

        // JDBC getInt returns 0 for SQL NULL, so both a missing level and 0 become 9. Level 9 is
        // the only one at which SelectCategoryModel lets the NOW column be edited.
        authorization = result.getInt("auth_level");
        if (authorization == 0) {
            authorization = 9;
        }
    }

    @Override
    public void create(Object... args) throws DatabaseException {
        // partnerID is replaced with the current connection's partner, and id is assigned from
        // what Database.execute returns.
        partnerID = Connection.getInstance().getPartner().getPartnerID();
        id = Database.execute("insert into ixstd_prices (p_id, rank, text, not_on_web, minimum, mnemonic, auth_level, warning, confirmation) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                partnerID, rank, text, not_on_web, minimum, mnemonic, authorization, warning, confirmation);
    }

    @Override
    public void save() throws DatabaseException {
        // Writes every editable field by id; partnerID is never updated.
        Database.execute("update ixstd_prices set text = ?, rank = ?, not_on_web = ?, minimum = ?, mnemonic = ?, auth_level = ?, warning = ?, confirmation = ? where stdprice_id = ?",
                text, rank, not_on_web, minimum, mnemonic, authorization, warning, confirmation, id);
    }

    @Override
    public void delete() throws DatabaseException {
        Database.execute("delete from ixstd_prices where stdprice_id = ?", id);
    }

    @Override
    public boolean isChanged(DataObject object) {
        Util.verifyType(StandardCategory.class, object);
        StandardCategory that = (StandardCategory) object;

        // Both arrays list the same eight fields in the same order, so adding a field means
        // extending both.
        return isChanged(
                new Object[]{text, rank, mnemonic, not_on_web, minimum, authorization, warning, confirmation},
                new Object[]{that.text, that.rank, that.mnemonic, that.not_on_web, that.minimum, that.authorization, that.warning, that.confirmation});
    }

    @Override
    public void update(DataObject object) {
        // Copies exactly the fields that isChanged compares.
        StandardCategory that = (StandardCategory) object;
        text = that.text;
        rank = that.rank;
        mnemonic = that.mnemonic;
        not_on_web = that.not_on_web;
        minimum = that.minimum;
        authorization = that.authorization;
        warning = that.warning;
        confirmation = that.confirmation;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public String getConfirmation() {
        return confirmation;
    }

    public void setConfirmation(String confirmation) {
        this.confirmation = confirmation;
    }

    @Override
    public boolean equals(Object o) {
        // An unsaved object equals only itself, even when another unsaved object has identical
        // fields.
        if (id < 0) {
            return this == o;
        }

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StandardCategory that = (StandardCategory) o;

        if (id != that.id) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        if (id < 0) {
            return super.hashCode();
        }

        // Folds the 64-bit id into 32 bits, so objects that are equal by id share a hash.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Prefers a non-blank stored mnemonic, then the first character of non-blank text, then "".
     * For example, mnemonic " " with text "Barn" gives "B".
     */
    public String getMnemonic() {
        if (mnemonic != null && mnemonic.trim().length() != 0) {
            return mnemonic;
        }

        if (text != null && text.trim().length() > 0) {
            return text.substring(0, 1);
        }

        return "";
    }

    /**
     * Returns true only for a mnemonic that is not blank after trimming.
     */
    public boolean hasSetMnemonic() {
        return !(mnemonic == null || mnemonic.trim().length() == 0);
    }
}
