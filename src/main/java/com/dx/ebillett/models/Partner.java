/*
 * Represents one partner row of ixpartner with its login, fee, payment and reservation settings,
 * loaded column by column in loadData. save writes back only four of them: description, ticket
 * advertising text, reservation days and the phone-number flag. isChanged and update cover just
 * description and advertising text. The class also acts as a top-level ActivityTreeNode with no
 * parent and an unbounded date range, sorts by description and takes its identity from partnerID.
 */
package com.dx.ebillett.models;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.ActivityTreeNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Partner extends DataObject implements Comparable, ActivityTreeNode {
    private long partnerID;
    private String partnerDescription;
    private String passord;
    private String billettReklame;
    /**
     * Default of 3 days, which loadData also restores when the stored column reads 0.
     */
    private int reservationDays = 3;
    private boolean usePhoneNumberForReservation;
    private boolean efestival;
    private int webavgift;
    private int webavgiftPartnersAndel;
    private boolean webavgiftInkludert;
    private boolean belastKredittKortAvgift;
    private String kontonummer;
    private boolean kortUtenTerminal;
    private String epost;
    private String hostID;
    private boolean advancePayment = false;
    private String ip;
    private int port;
    private int version = 0;

    public Partner() {
        // Instances built here keep state 1 while loadData switches to 2, so the two origins stay
        // distinguishable through the inherited state field.
        this.state = 1;
    }

    public long getPartnerID() {
        return partnerID;
    }

    public String getPartnerDescription() {
        return partnerDescription;
    }
    @Override
    public int compareTo(Object o) {
        if (o instanceof Partner) {
            // Compares the argument's description against this one, which reverses natural order:
            // with this "A" and the argument "B", the result is positive, so "B" sorts first.
            // Non-Partner arguments compare as equal.
            return ((Partner) o).partnerDescription.compareTo(this.partnerDescription) ;
        }

        return 0;
    }

    public String getEpost() {
        return epost;
    }

    public boolean usePhoneNumberForReservation() {
        return usePhoneNumberForReservation;
    }

    public void setUsePhoneNumberForReservation(boolean usePhoneNumberForReservation) {
        this.usePhoneNumberForReservation = usePhoneNumberForReservation;
    }

    public void setReservationDays(int reservationDays) {
        this.reservationDays = reservationDays;
    }

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        this.state = 2;
        this.partnerDescription = result.getString("navn");
        this.partnerID = result.getLong("partner_id");
        this.passord = result.getString("passord");
        this.billettReklame = result.getString("billettreklame");
        this.usePhoneNumberForReservation = result.getBoolean("bruk_tlf_res");
        this.reservationDays = result.getInt("reservasjonsfrist");
        // getInt returns 0 both for SQL NULL and for a stored zero, so either case falls back to 3
        // days.
        if (this.reservationDays == 0) {
            this.reservationDays = 3;
        }
        this.kortUtenTerminal = result.getBoolean("tillatt_bankkort_uten_terminal");
        this.efestival = result.getBoolean("efestival");
        this.webavgift = result.getInt("web_avgift_pr_billett");
        this.webavgiftPartnersAndel = result.getInt("partners_andel_av_web_avgift_pr_billett");
        this.webavgiftInkludert = result.getBoolean("webavgift_inkludert_i_pris");
        // Stored as an integer, and only exactly 1 reads as true; 0 or 2 both give false.
        this.belastKredittKortAvgift = result.getInt("belast_kred_k_avg") == 1;
        this.kontonummer = result.getString("bank_kto");
        this.epost = result.getString("email");
        this.hostID = result.getString("host_id");
        // The column stores the negation, so ikke_forskudd true gives advancePayment false.
        this.advancePayment = !result.getBoolean("ikke_forskudd");
        this.ip = result.getString("ip_adresse");
        this.port = result.getInt("port");
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public boolean isAdvancePayment() {
        return advancePayment;
    }

    public String getKontonummer() {
        return kontonummer;
    }

    public int getWebavgift() {
        return webavgift;
    }

    public int getWebavgiftPartnersAndel() {
        return webavgiftPartnersAndel;
    }

    public boolean isWebavgiftInkludert() {
        return webavgiftInkludert;
    }

    public boolean isBelastKredittKortAvgift() {
        return belastKredittKortAvgift;
    }

    public boolean canUseEfestival() {
        return efestival;
    }

    public int getReservationDays() {
        return this.reservationDays;
    }

    public String getPassord() {
        return passord;
    }

    @Override
    public boolean isChanged(DataObject object) {
        Util.verifyType(Partner.class, object);

        Partner that = (Partner) object;

        // Only description and advertising text are compared, so differences in fees or other
        // settings do not count as a change; update copies the same two fields.
        return this.isChanged(new Object[]{this.partnerDescription,
                this.billettReklame}, new Object[]{that.partnerDescription,
                that.billettReklame});

    }

    @Override
    public void update(DataObject object) {
        Partner that = (Partner) object;

        this.partnerDescription = that.partnerDescription;
        this.billettReklame = that.billettReklame;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Partner partner = (Partner) o;

        if (partnerID != partner.partnerID) return false;

        return true;
    }

    @Override
    public void save() throws DatabaseException {
        // Writes four columns keyed by partnerID; fee, account, host and network settings stay as
        // they were loaded.
        Database.execute("update ixpartner set billettreklame = ?, navn = ?, reservasjonsfrist = ?, bruk_tlf_res = ? " +
                "where partner_id = ?",
                this.billettReklame,
                this.partnerDescription,
                this.reservationDays,
                this.usePhoneNumberForReservation,
                this.partnerID);
    }

    @Override
    public void validate() throws DatabaseException {
    }

    public String getBillettReklame() {
        return billettReklame;
    }

    public void setBillettReklame(String billettReklame) {
        this.billettReklame = billettReklame;
    }

    @Override
    public int hashCode() {
        // Folds the high half of partnerID into the low half, consistent with equals comparing
        // only partnerID.
        return (int) (partnerID ^ (partnerID >>> 32));
    }

    @Override
    public String getTreeName() {
        return this.getPartnerDescription();
    }

    @Override
    public String getTreeIconName() {
        return "16x16/4/20.png";
    }

    @Override
    public Date getStartDateTime() {
        // Together with getEndDateTime this gives the earliest and latest times a Date can hold,
        // so the node's range covers any date.
        return new Date(Long.MIN_VALUE);
    }

    @Override
    public Date getEndDateTime() {
        return new Date(Long.MAX_VALUE);
    }

    @Override
    public void setParent(ActivityTreeNode p) {
    }

    @Override
    public ActivityTreeNode getParent() {
        // Always null, and setParent ignores its argument, so a Partner always sits at the tree
        // root.
        return null;
    }

    public void setNavn(String navn) {
        this.partnerDescription = navn;
    }

    public boolean canUseCardWithoutTerminal() {
        return this.kortUtenTerminal;
    }

    public String getHostID() {
        return hostID;
    }
    
    @Override
    public String toString() {
        return this.partnerDescription;
    }
}
