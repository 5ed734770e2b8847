/*
 * Models one price category of a show as a row of ixshow_prices keyed by priceID, which alone
 * drives equals and hashCode. loadData fills it from a result set, create inserts an empty row to
 * obtain a priceID, save writes the editable fields back, and copy inserts a new row for another
 * show. Two pairs of methods merge fresh data: isChanged and update for DataObject cover all
 * editable fields, while the Comparerable isChanged looks only at price and update(Category) takes
 * price, rank and mnemonic. Sorting is by rank, lowest first.
 */
package com.dx.ebillett.models;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.util.Comparerable;
import com.dx.net.RemoteObjectRepository;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Category extends DataObject implements Comparable, Comparerable {


    private long showID;

    /**
     * Key of the ixshow_prices row; set by loadData, create or copy and used by save and delete.
     */
    private long priceID;

    /**
     * Mapped to the stdprice_id column and also returned by getStandardPriceID.
     */
    private long categoryID;

    private String tekst;

    private float price;

    private int rank;

    private boolean not_on_web;

    private int minimum;

    private int auth_level;

    private String mnemonic;

    /**
     * Set through setMnemonic(String, boolean). While true, update keeps the local minimum and
     * mnemonic, and copy leaves the mnemonic out.
     */
    private boolean dxMnemonic = false;

    /**
     * Stored in the deleted column and written by save; unlike delete(), setting it leaves the row
     * in place.
     */
    private boolean deleted;

    private String warning;

    private String confirmation;

    /**
     * The three mva fields are loaded and have accessors, but save, copy and both isChanged
     * methods leave them out.
     */
    private String mvaText;

    private int mvaBelop;

    private int mvaProsent;

    private String code;


    public int getRank() {
        return rank;
    }


    public long getShowID() {
        return showID;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public long getPriceID() {
        return priceID;
    }

    public String getTekst() {
        return tekst;
    }

    public float getPrice() {
        return price;
    }

    public long getCategoryID() {
        return categoryID;
    }


    public int compareTo(Object o) {
        if (o instanceof Category) {
            // Works out to this.rank minus the other's rank, so lower rank sorts first: rank 2
            // against rank 5 gives -3. Any non-Category compares as equal.
            return (((Category) o).rank - this.rank) * -1;
        } else {
            return 0;
        }
    }


    public void setShowID(long showID) {
        this.showID = showID;
    }

    public void setPriceID(long priceID) {
        this.priceID = priceID;
    }

    public void setCategoryID(long categoryID) {
        this.categoryID = categoryID;
    }

    public void setTekst(String tekst) {
        this.tekst = tekst;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setNot_on_web(boolean not_on_web) {
        this.not_on_web = not_on_web;
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public String getMvaText() {
        return mvaText;
    }

    public void setMvaText(String mvaText) {
        this.mvaText = mvaText;
    }

    public int getMvaBelop() {
        return mvaBelop;
    }

    public void setMvaBelop(int mvaBelop) {
        this.mvaBelop = mvaBelop;
    }

    public int getMvaProsent() {
        return mvaProsent;
    }

    public void setMvaProsent(int mvaProsent) {
        this.mvaProsent = mvaProsent;
    }

    protected void loadData(ResultSet result) throws SQLException {
        showID = result.getLong("show_id");
        priceID = result.getLong("price_id");
        categoryID = result.getLong("stdprice_id");
        tekst = result.getString("text");
        price = result.getFloat("price");
        rank = result.getInt("rank");
        not_on_web = result.getBoolean("not_on_web");
        minimum = result.getInt("minimum");
        auth_level = result.getInt("auth_level");
        deleted = result.getBoolean("deleted");
        mnemonic = result.getString("mnemonic");
        warning = result.getString("warning");
        // Null warning, confirmation and code become empty strings, so save writes empty text back
        // rather than null.
        if (warning == null) {
            warning = "";
        }
        confirmation = result.getString("confirmation");
        if (confirmation == null) {
            confirmation = "";
        }

        mvaBelop = result.getInt("mva_belop");
        mvaProsent = result.getInt("mva_sats");
        mvaText = result.getString("mva_tekst");

        code = result.getString("kode_kjop_web");
        if (code == null) {
            code = "";
        }
    }

    public void create(Object... args) throws DatabaseException {
        // Inserts a row with all defaults and keeps the returned value as priceID; the other
        // fields stay unset in the row until save.
        priceID = Database.execute("insert into ixshow_prices () values ()");

    }

    public void delete() throws DatabaseException {
        Database.execute("delete from ixshow_prices where price_id = ?", priceID);
    }

    public void save() throws DatabaseException {
        // Finds the row by priceID and writes showID into both show_id and arr_nr_dx; partner_id
        // comes from the current Connection rather than from the object.
        Database.execute("update ixshow_prices set stdprice_id = ?, show_id = ?, arr_nr_dx = ?, partner_id = ?, text = ?, rank = ?, price = ?, not_on_web = ?, minimum = ?, auth_level = ?, mnemonic = ?, deleted = ?, warning = ?, confirmation = ?, kode_kjop_web = ? where price_id = ?",
                categoryID, showID, showID, Connection.getInstance().getPartner().getPartnerID(), tekst, rank, price, not_on_web, minimum, auth_level, mnemonic, deleted, warning, confirmation, code, priceID);
    }

    public boolean isChanged(DataObject object) {
        Util.verifyType(Category.class, object);
        Category that = (Category) object;
        // Hands the inherited array form the eleven editable fields of each side in the same
        // order; the ids and mva fields do not count.
        return isChanged(
                new Object[]{tekst, price, rank, not_on_web, minimum, auth_level, mnemonic, deleted, warning, confirmation, code},
                new Object[]{that.tekst, that.price, that.rank, that.not_on_web, that.minimum, that.auth_level, that.mnemonic, that.deleted, that.warning, that.confirmation, that.code});
    }

    public void update(DataObject object) {
        Category that = (Category) object;
        tekst = that.tekst;
        price = that.price;
        rank = that.rank;
        not_on_web = that.not_on_web;
        // While dxMnemonic is set, the local minimum and mnemonic are kept.
        if (!dxMnemonic) {
            minimum = that.minimum;
            mnemonic = that.mnemonic;
        }
        auth_level = that.auth_level;
        deleted = that.deleted;
        warning = that.warning;
        confirmation = that.confirmation;
        code = that.code;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Category category = (Category) o;

        return priceID == category.priceID;
    }

    public int hashCode() {
        return (int) (priceID ^ (priceID >>> 32));
    }

    public boolean isChanged(Comparerable comparerable) {
        // Only price decides a change here, unlike the DataObject form above.
        return ((Category) comparerable).price != price;
    }

    public void update(Category category) {
        // Takes rank as well as price, though the Comparerable isChanged above looks at price
        // only, so a rank-only difference is not flagged there.
        price = category.price;
        rank = category.rank;
        if (!dxMnemonic) {
            mnemonic = category.mnemonic;
        }
    }

    public boolean isNotOnWeb() {
        return not_on_web;
    }

    public int getAuth_level() {
        return auth_level;
    }

    public void setAuth_level(int auth_level) {
        this.auth_level = auth_level;
    }

    public Category copy(Show newShow) throws DatabaseException {
        Category category = new Category();
        // The new show's ID goes into showID here and into both show_id and arr_nr_dx of the
        // inserted row.
        category.showID = newShow.getShowID();
        category.categoryID = this.categoryID;
        category.tekst = this.tekst;
        category.price = this.price;
        category.rank = this.rank;
        category.not_on_web = this.not_on_web;
        category.minimum = this.minimum;
        category.auth_level = this.auth_level;
        category.warning = this.warning;
        category.confirmation = this.confirmation;
        category.code = this.code;

        if (!dxMnemonic) {
            category.mnemonic = this.mnemonic;
        }

        long partnerID = newShow.getPartnerID();
        // On the server the partner comes from the target show; elsewhere the current Connection
        // partner is used.
        if (!RemoteObjectRepository.isOnServer()) {
            partnerID = Connection.getInstance().getPartner().getPartnerID();
        }
        // The row is inserted at once and the returned value becomes the copy's priceID; the
        // deleted flag is not copied, so the returned object starts with it false.
        category.priceID = Database.execute("insert into ixshow_prices (stdprice_id, show_id, text, rank, price, not_on_web, minimum, auth_level, mnemonic, partner_id, arr_nr_dx, kode_kjop_web, warning, confirmation) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                this.categoryID, newShow.getShowID(), this.tekst, this.rank, this.price, this.not_on_web, this.minimum, this.auth_level, this.mnemonic, partnerID, newShow.getShowID(), this.code, this.warning, this.confirmation);

        return category;
    }

    public char getMnemonic() {

        // Falls back to the first letter of tekst when no mnemonic is set, upper-cased either way:
        // with no mnemonic and tekst "adult" this gives 'A'.
        if (mnemonic == null || mnemonic.length() == 0) {
            return tekst.toUpperCase().charAt(0);

        }
        return mnemonic.toUpperCase().charAt(0);

    }

    public boolean isMnemonic(char c) {
        // Compares upper-cased, so 'a' matches a mnemonic of 'A'.
        return getMnemonic() == String.valueOf(c).toUpperCase().charAt(0);
    }


    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public void setMnemonic(String mnemonic, boolean dxMnemonic) {
        // Passing true also protects this mnemonic from later updates; the one-argument setter
        // leaves the flag as it is.
        this.mnemonic = mnemonic;
        this.dxMnemonic = dxMnemonic;
    }

    public long getStandardPriceID() {
        return this.categoryID;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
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

    public String toString() {
        return tekst;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
