/*
 * Models one payment row in eb_betaling that belongs to a sale transaction. create inserts a new
 * row from a transaction, a method and an amount, and keeps the returned id. loadData reads an
 * existing row, and save and delete address the row by that id. The two static getPaymentMethod
 * overloads translate between the enum and the integer code stored in betaling_type.
 * getPaymentMethodStr gives the display label.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Payment extends DataObject {
    public static enum PaymentMethod {
        CARD, CREDIT, CASH, GIFT_CARD, INTERNET
    }

    private long ID;
    private long transaksjonsID;
    private PaymentMethod paymentMethod;
    private Date date;
    private double amount;
    private int issuerID;
    private String cardNO;
    private String extra;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        this.ID = result.getLong("id");
        this.transaksjonsID = result.getLong("trans_id");
        this.paymentMethod = getPaymentMethod(result.getInt("betaling_type"));
        this.amount = result.getDouble("belop");
        this.issuerID = result.getInt("issuer_id");
        this.cardNO = result.getString("card_no");
        this.extra = result.getString("extra");
        // The timestamp is read separately so that queries without a tidspunkt column still load;
        // date then stays null.
        try {
            this.date = result.getTimestamp("tidspunkt");
        } catch (SQLException ignored) {
        }
    }

    /**
     * Codes 1 to 4 map to cash, card, credit and gift card; any other value, including 0 and 5,
     * becomes INTERNET.
     */
    public static PaymentMethod getPaymentMethod(int method) throws SQLException {
        switch (method) {
            case 1:
                return PaymentMethod.CASH;
            case 2:
                return PaymentMethod.CARD;
            case 3:
                return PaymentMethod.CREDIT;
            case 4:
                return PaymentMethod.GIFT_CARD;
            default:
                return PaymentMethod.INTERNET;
        }
    }

    /**
     * Reverse mapping in which INTERNET gives 5, so code 5 round-trips to INTERNET and back to 5.
     */
    public static int getPaymentMethod(PaymentMethod method)  {
        switch (method) {
            case CASH:
                return 1;
            case CARD:
                return 2;
            case CREDIT:
                return 3;
            case GIFT_CARD:
                return 4;
            default:
                return 5;
        }
    }

    public void updateAmount(double amount) {
        // Adds to the current amount rather than replacing it: 200 followed by updateAmount(-50)
        // leaves 150.
        this.amount += amount;
    }

    public void setPaymentMethod(PaymentMethod method) {
        this.paymentMethod = method;
    }

    @Override
    public boolean isChanged(DataObject object) {
        return false;
    }

    @Override
    public void update(DataObject object) {
    }

    /**
     * Expects args[0] to be a SaleTransaction, args[1] a PaymentMethod and args[2] a Double; other
     * types or fewer arguments throw at the casts or the index. Only those three columns are
     * inserted, so card number, issuer and extra need a later save.
     */
    public void create(Object... args) throws DatabaseException {
        SaleTransaction transaction = (SaleTransaction) args[0];
        this.transaksjonsID = transaction.getID();

        this.paymentMethod = (PaymentMethod) args[1];
        this.amount = (Double) args[2];

        this.ID = Database.execute("insert into eb_betaling (trans_id, betaling_type, belop) values (?, ?, ?)", transaction.getID(), getPaymentMethod(this.paymentMethod), this.amount);
    }

    @Override
    public void delete() throws DatabaseException {
        Database.execute("delete from eb_betaling where id = ?", this.ID);
    }

    public Date getDateTime() {
        return date;
    }

    public long getID() {
        return ID;
    }

    public long getTransaksjonsID() {
        return transaksjonsID;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public double getAmount() {
        return amount;
    }

    public int getIssuerID() {
        return issuerID;
    }

    public void setIssuerID(int issuerID) {
        this.issuerID = issuerID;
    }

    public String getCardNO() {
        return cardNO;
    }

    public void setCardNO(String cardNO) {
        this.cardNO = cardNO;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void save() throws DatabaseException {
        // Writes amount and method along with the card details, so changes made through
        // updateAmount and setPaymentMethod are persisted here.
        Database.execute("update eb_betaling set card_no = ?, issuer_id = ?, extra = ?, " +
                "belop = ?, betaling_type = ? where id = ?", this.cardNO, this.issuerID, this.extra, this.amount, getPaymentMethod(this.paymentMethod), this.ID);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Payment that = (Payment) o;

        if (ID != that.ID) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (ID ^ (ID >>> 32));
    }

    public String getPaymentMethodStr() {
        // INTERNET falls to the default branch and is shown as "Kredittkort".
        switch (this.paymentMethod) {
            case CASH:
                return "Kontant";
            case CARD:
                return "Bankkort";
            case CREDIT:
                return "Kreditt";
            case GIFT_CARD:
                return "Verdikort";
            default:
                return "Kredittkort";
        }
    }
}
