/*
 * Turns one row of the ebreceipt table into a receipt object and can add a matching refund row.
 * loadData copies every column of the current result row into fields, and the getters expose them.
 * Equality and hashing depend only on id. createRefundEntry reuses the partner, show and fee
 * fields loaded from this row, so it only makes sense after loadData has run.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Ebreceipt extends DataObject {

    private long id;
    private String cc;
	private String sessionID;
    private String ticketID;
    private String mailAddr;
    private String show;
    private int antall;
    private Date dato;
    private Date tidspunkt;
    private Date fdato;
    private Date ftidspunkt;
    private double totam;
    private long status;
    private String mobileNumber;
    private long refID;
    private float price;
    private long partnerID;
    private String sal;
    private long showID;
    private int avgPrBillett;
    private int avgAndel;
    private boolean avgIncPris;
    private int grAvgPrBill;
    private Double transKostTotal;
    private Double prosentDX;
    private Long purchaseId;

    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");       
        cc = result.getString("c_no");
  
        sessionID = result.getString("sess_id");        
        ticketID = result.getString("ebillett_nr");
        mailAddr = result.getString("mailadr");
        antall = result.getInt("antall");
        show = result.getString("tittel");
        dato = result.getDate("dato");
        tidspunkt = result.getTime("time");
        fdato = result.getDate("fdato");
        ftidspunkt = result.getTime("fkl");
		// The amount is read as text and commas become dots, so "125,50" parses to 125.5. A NULL
		// column throws NullPointerException, and any other non-numeric text throws
		// NumberFormatException.
		totam = Double.valueOf(result.getString("totam").replace(",", "."));
        status = result.getLong("t_status");
        mobileNumber = result.getString("mnummer");

        refID = result.getLong("ref_id");
        price = result.getFloat("pris");
        partnerID = result.getLong("partner_id");
        sal = result.getString("sal");
        showID = result.getLong("frs_id");
        avgPrBillett = result.getInt("webavgift_pr_billett");
        avgAndel = result.getInt("billettavgift_partners_andel");
        avgIncPris = result.getBoolean("webavgift_inkludert_i_pris");
        grAvgPrBill = result.getInt("grunnavgift_pr_billet");
        // JDBC getDouble and getLong return 0 for SQL NULL, so these boxed fields hold 0.0 or 0L
        // rather than null.
        transKostTotal = result.getDouble("prosent_transkostnad_totalt");
        prosentDX = result.getDouble("prosent_dx");
        purchaseId = result.getLong("purchase_id");
    }


	/**
	 * Always returns false, whatever obj is passed.
	 */
	public boolean isChanged(DataObject obj) {
		return false;
	}


	@Override
	public void update(DataObject obj) {

    }

    public long getPartnerID() {
        return partnerID;
    }

    public Date getTidspunkt() {
        return tidspunkt;
    }

    public Date getFdato() {
        return fdato;
    }

    public long getShowID() {
        return showID;
    } 

    public Date getFtidspunkt() {
        return ftidspunkt;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * Two receipts are equal when their ids match, even if every other loaded field differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Ebreceipt ebreceipt = (Ebreceipt) o;

        if (id != ebreceipt.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves. For example, id
        // 0x100000005 gives 1 ^ 5 = 4. This keeps the hash consistent with equals.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Returns true for any non-empty address, including one made only of spaces.
     */
    public boolean hasMailAdr() {
        return mailAddr != null && mailAddr.length() > 0;
    }

    public Date getDato() {
        return dato;
    }

	public long getId() {
		return id;
	}

	public String getCc() {
		return cc;
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getMailAddr() {
		return mailAddr;
	}

	public String getShow() {
		return show;
	}

	public int getAntall() {
		return antall;
	}

	public double getTotam() {
		return totam;
	}

	public long getStatus() {
		return status;
	}

	public float getPrice() {
		return price;
	}

	/**
	 * Inserts a negating copy of this receipt: status 23, with totam and pris both set to -amount
	 * and antall set to -antall. For example, amount 150 and antall 2 store -150, -150 and -2. The
	 * database fills dato and time with now(). frs_id and arr_nr both get showID, and ref_id links
	 * back to this receipt's id. The values must stay in the same order as the column list.
	 */
	public void createRefundEntry(int antall, float amount, long userID)throws DatabaseException {
		Database.execute("insert into ebreceipt (partner_id, t_status, fdato, fkl, sal, tittel, dato, time, totam, antall, " +
				"pris, c_no, frs_id, arr_nr, webavgift_pr_billett, billettavgift_partners_andel, webavgift_inkludert_i_pris, " +
				"grunnavgift_pr_billet, ref_id, user_id, prosent_transkostnad_totalt, prosent_dx, purchase_id) values " +
				"(?, ?, ?, ?, ?, ?, now(), now(), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[]{ partnerID, 23, fdato, ftidspunkt, sal, show, -amount,
							     -antall, -amount, cc, showID, showID,  avgPrBillett,
							     avgAndel, avgIncPris, grAvgPrBill, id, userID, transKostTotal, prosentDX, purchaseId });
	}
}
