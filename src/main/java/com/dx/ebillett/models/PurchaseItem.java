/*
 * Maps a row of purchase_item: one line of a purchase with count, unit, tax, integer item price
 * and text, plus links to a purchase, show, partner and price category. A new item is first
 * inserted as a bare row by create; its remaining fields are written by save once they are set
 * through the setters. createCreditItem reverses an item by inserting a mirror row with the count
 * negated and linking the two rows through credit_purchase_item_id. Equality and hashing use only
 * the id.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class PurchaseItem extends DataObject {

    public enum Unit {
        g, pcs
    };

    private long id;

    /**
     * Id of the linked credit row; on a fresh object it is null until createCreditItem or update
     * sets it.
     */
    private Long creditPurchaseItemID = null;

    private long showID;
    private long purchaseID;
    private long partnerID;
    
    private int count;

    private Unit unit;

    /**
     * Defaults to 4 for items not loaded from a row.
     */
    private long taxID = 4;
    private int taxAmount = 0;

    private int itemPriceInt;

    private String text;

    private long priceCategoryID;

    private Date dateTime;

    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        purchaseID = result.getLong("purchase_id");
        count = result.getInt("count");
        creditPurchaseItemID = result.getLong("credit_purchase_item_id");
        // Unit.valueOf accepts only the exact names g and pcs, so any other text in the unit
        // column makes loading throw.
        unit = Unit.valueOf(result.getString("unit"));
        taxID = result.getLong("mva_id");
        taxAmount = result.getInt("mva_int");
        itemPriceInt = result.getInt("item_price_int");
        text = result.getString("text");
        priceCategoryID = result.getLong("price_category_id");
        // Copies the timestamp into a plain java.util.Date.
        dateTime = new Date(result.getTimestamp("date_time").getTime());
        showID = result.getLong("show_id"); 
        partnerID = result.getLong("partner_id"); 
    }

    public long getID() {
        return id;
    }

    public Long getCreditPurchaseItemID() {
        return creditPurchaseItemID;
    }

    public long getPurchaseID() {
        return purchaseID;
    }

    public int getCount() {
        return count;
    }

    public Unit getUnit() {
        return unit;
    }

    public long getTaxID() {
        return taxID;
    }

    public int getTaxAmount() {
        return taxAmount;
    }

    public int getItemPriceInt() {
        return itemPriceInt;
    }

    public String getText() {
        return text;
    }

    public long getPriceCategoryID() {
        return priceCategoryID;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public void setText(String text) {
        this. text = text;
    }

    public void setTaxAmount(int taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setItemPriceInt(int itemPriceInt) {
        this.itemPriceInt = itemPriceInt;
    }

    public void setPurchaseID(long purchaseID) {
        this.purchaseID = purchaseID;
    }

    public void setPriceCategoryID(long priceCategoryID) {
        this.priceCategoryID = priceCategoryID;
    }

    /**
     * Compares only count, price, tax, text and the credit link; changes to ids, unit or category
     * are not reported.
     */
    public boolean isChanged(DataObject object) {
        PurchaseItem that = (PurchaseItem) object;
        return isChanged(new Object[] {this.count, this.itemPriceInt, this.taxAmount, this.text, this.creditPurchaseItemID},
                new Object[] {that.count, that.itemPriceInt, that.taxAmount, that.text, that.creditPurchaseItemID});
    }

    public void setShowID(long showID) {
        this.showID = showID;
    }

    /**
     * Takes the partner from the current connection and inserts only the timestamp, the tax and
     * the partner. The remaining columns are written by a later save, which must run before the
     * row holds the item's data.
     */
    public void create(Object... args) throws DatabaseException {
        partnerID = Connection.getInstance().getPartner().getPartnerID();
        id = Database.execute("INSERT INTO purchase_item (date_time, mva_int, partner_id) values(now(), ?, ?)",
                              new Object[] {taxID, partnerID});
    }

    @Override
    public void save()  throws DatabaseException {
        Database.execute("UPDATE purchase_item SET purchase_id = ?, count = ?, credit_purchase_item_id = ?, mva_id = ?, " +
                "mva_int = ?, item_price_int = ?, text = ?, price_category_id = ?, show_id = ? where id = ?",
                    new Object[] {purchaseID, count, creditPurchaseItemID, taxID, taxAmount,
                    itemPriceInt, text, priceCategoryID, showID, id});
    }

    /**
     * Order matters: the credit row is inserted first so its id exists, then filled and saved, and
     * only then is this item pointed at it and saved. For an original count of 3, the credit row
     * gets -3 and a credit_purchase_item_id equal to this item's id. This item's own link becomes
     * the credit's id, so each row refers to the other.
     */
    public PurchaseItem createCreditItem() throws DatabaseException {
        PurchaseItem creditItem = new PurchaseItem();
        creditItem.id = Database.execute("INSERT INTO purchase_item (date_time, mva_int, partner_id) values(now(), ?, ?)",
                              new Object[] {taxID, partnerID});
        creditItem.purchaseID = this.purchaseID;
        creditItem.partnerID = this.partnerID;
        creditItem.count = -1 * this.count;
        creditItem.creditPurchaseItemID = this.id;
        creditItem.showID = this.showID;
        creditItem.taxID = this.taxID;
        creditItem.taxAmount = this.taxAmount;
        creditItem.itemPriceInt = this.itemPriceInt;
        creditItem.text = this.text;
        creditItem.priceCategoryID = this.priceCategoryID;
        creditItem.save();
        this.creditPurchaseItemID = creditItem.id;
        this.save();
        return creditItem;
    }

    /**
     * Loads the item by id and credits it, returning null when no row matches.
     */
    public static PurchaseItem createCreditItem(Long purchaseItemID) throws DatabaseException {
        List<PurchaseItem> purchaseItems = DataObject.load(PurchaseItem.class,
                "select * from purchase_item where id = ?", new Object[] {purchaseItemID});
        if (purchaseItems == null || purchaseItems.size() == 0) {
            return null;
        }
        PurchaseItem purchaseItem = purchaseItems.get(0);
        return purchaseItem.createCreditItem();
    }

    /**
     * Copies the same fields that isChanged compares.
     */
    public void update(DataObject object) {
        PurchaseItem that = (PurchaseItem) object;
        this.count = that.count;
        this.itemPriceInt = that.itemPriceInt;
        this.taxAmount = that.taxAmount;
        this.text = that.text;
        this.creditPurchaseItemID = that.creditPurchaseItemID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PurchaseItem that = (PurchaseItem) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
