/*
 * Turns one e-ticket sale record into a row of the xblogg table, either as SQL text (getSqlString)
 * or by running a parameterised insert (handle). Both paths take the same steps: seed the teller
 * counter once from the table's current maximum, look up arr_nr in xforest for the record's date,
 * start time and SalNr, advance the counter, then map RadNr to a physical row of the seat plan
 * loaded from xsalpl. The counter, the arr_nr map and the seat-plan caches are instance state kept
 * across calls, so each record continues the numbering left by the previous one.
 */
package com.dx.tools;

import com.dx.common.ExceptionHandler;
import com.dx.common.TextUtil;
import com.dx.db.DBConnectionName;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class PreEbillettSaleInsertHandler implements Handler {
    /**
     * Last teller value handed out; -1 means it has not yet been read from xblogg. Each record
     * raises it by one before its row is built, so with a stored maximum of 41 the next row gets
     * 42.
     */
    int xbloggcounter = -1;
    /**
     * arr_nr values already found by getArrNr, stored under the Key built for each lookup.
     */
    HashMap<Key, Integer> arrnrMap = new HashMap<Key, Integer>();
    /**
     * Seat plans already parsed by getSal, keyed by SalNr.
     */
    private HashMap<Integer, DefaultDataObject> saler = new HashMap<Integer, DefaultDataObject>();
    /**
     * SalNr values that have no xsalpl row, so getSal does not query them again and maprow keeps
     * the row it was given.
     */
    private ArrayList<Integer> noSal = new ArrayList<Integer>();
    private static String rowColumns;
    private HashMap<Integer, Integer> antallMap = new HashMap<Integer, Integer>();
    
    static {
        // Builds the comma-separated names RADH$1 through RADH$60; the comma is left off after the
        // last one.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < 60; i++) {
            buf.append("RADH$" + (i+1));
            if (i < 59)
                buf.append(",");
        }
        rowColumns = buf.toString();
    }

	@SuppressWarnings("unchecked")
    public String getSqlString(DefaultDataObject object) {
	    try {
	        // The counter is seeded on the first record only; an empty result or an mx of ""
	        // leaves it at 0.
	        if (xbloggcounter < 0){
	            List<DefaultDataObject> xbLogCountObject = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, "select max(teller) as mx from xblogg");
	            xbloggcounter = 0;
	            if (xbLogCountObject != null && xbLogCountObject.size() > 0){
	               Object value = xbLogCountObject.get(0).getValue("mx");
	               if (!value.equals(""))
	                   xbloggcounter = (Integer) value;
	            }
	        }
	
	        Integer salNr = (Integer) object.getValue("SalNr");
	
	        // StartKL arrives as a Time and is widened to a Timestamp for the lookup; a show that
	        // cannot be found throws DatabaseException, which the catch below turns into a null
	        // result.
	        int arrNr = getArrNr((Date) object.getValue("Dato"), new Timestamp(((Time) object.getValue("StartKL")).getTime()), salNr);
	        // Raised only after arr_nr was found, so a record whose show is missing does not use
	        // up a teller value.
	        xbloggcounter++;
	        
	        int radNr = maprow((Integer) object.getValue("RadNr"), salNr);
	
	        // Pris has commas swapped for dots, so 125,50 is written as 125.50; ReferanseNr fills
	        // both bid and bid_hele, and it and TransaksjonsNr go through quoteLiteral before
	        // being placed in quotes; betalmed is 'E', solgt_av '**EB' and antall 1.
	        return String.format(
	                        "insert into xblogg (dato,           kl,             sal, kino, arr_nr, teller, aksjon, billkat, pris, betalmed, kinok_nr, kundenr, solgt_av, antall, solgt_dato,     solgt_kl,       bid,  rad, sete, bid_hele, refnr, ebill_nr, utref, ekstraprint_antall, ledig, annul_dato, reservasjon_nr, frd_sysid) "
	                        + "values                                  (date2cla('%s'), time2cla('%s'), %d,  0,    %d,     %d,     0,      %d,      %s,   'E',      0,        0,       '**EB',   1,      date2cla('%s'), time2cla('%s'), '%s', %d,  %d,   '%s',     '',    '%s',      0,     0,                  0,     0,          0,              0)",
	                        object.getValue("Dato"), TextUtil.formatTime(new Timestamp(((Time) object.getValue("StartKL")).getTime())), salNr, arrNr, xbloggcounter, object.getValue("dx_kat"),
	                        object.getValue("Pris").toString().replace(",", "."), TextUtil.dbFormat(new Timestamp(((Timestamp) object.getValue("Tidspunkt")).getTime())), TextUtil.formatTime(new Timestamp(((Timestamp) object.getValue("Tidspunkt")).getTime())), quoteLiteral(object.getValue("ReferanseNr")),
	                        radNr, object.getValue("SeteNr"), quoteLiteral(object.getValue("ReferanseNr")), quoteLiteral(object.getValue("TransaksjonsNr")));
	    } catch (DatabaseException e) {
	        // Any DatabaseException from seeding, the arr_nr lookup or the seat plan gives null
	        // instead of SQL text.
	        e.printStackTrace();
	        return null;
	    }
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL string literal
    private static String quoteLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Takes no configuration; the element is ignored.
     */
    public void initialize(Element element) {

    }

    @SuppressWarnings("unchecked")
	public void handle(DefaultDataObject object) throws DatabaseException {
        if (xbloggcounter < 0){
            // Same seeding as getSqlString, but the load is called without a connection name.
            List<DefaultDataObject> xbLogCountObject = DataObject.load(DefaultDataObject.class, "select max(teller) as mx from xblogg");
            xbloggcounter = 0;
            if (xbLogCountObject != null && xbLogCountObject.size() > 0){
               Object value = xbLogCountObject.get(0).getValue("mx");
               if (!value.equals(""))
                   xbloggcounter = (Integer) value;
            }
        }
        
        Integer salNr = (Integer) object.getValue("SalNr");

        int arrNr = getArrNr((Date) object.getValue("Dato"), new java.sql.Timestamp(((java.sql.Time) object.getValue("StartKL")).getTime()), salNr);
        xbloggcounter++;
        
        int radNr = maprow((Integer) object.getValue("RadNr"), salNr);

        // Values are bound in the order of the column list; ekstraprint_antall starts at 0 and is
        // set to 1 by the update below when the ticket was picked up.
        Database.execute("insert into xblogg (dato, kl, sal, kino, arr_nr, teller, aksjon, billkat, pris, betalmed, kinok_nr, kundenr, solgt_av, antall, solgt_dato, solgt_kl, bid, rad, sete, bid_hele, refnr, ebill_nr, utref, ekstraprint_antall) "
                + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
                object.getValue("Dato"), 
                new java.sql.Timestamp(((java.sql.Time) object.getValue("StartKL")).getTime()), 
                salNr, 
                0 /*kino*/, 
                arrNr,
                xbloggcounter,
                0 /*aksjon*/,
                object.getValue("dx_kat"),
                object.getValue("Pris"),
                "E", 
                0 /*kinok_nr*/,
                0 /*kundenr*/, 
                "**EB" /*solgt_av*/, 
                1, /*antall*/
                new java.sql.Timestamp(((java.sql.Timestamp) object.getValue("Tidspunkt")).getTime()), /*solgt_dato*/
                new java.sql.Timestamp(((java.sql.Timestamp) object.getValue("Tidspunkt")).getTime()), /*solgt_kl*/
                object.getValue("ReferanseNr"), /*Bid*/
                radNr, /*Rad*/
                object.getValue("SeteNr"), /*Sete*/
                object.getValue("ReferanseNr"), /*Bid_hele*/
                "", /*refnr*/
                object.getValue("TransaksjonsNr"), /*Ebill_nr*/
                "" /*utref*/
                );
        
        // Sett riktige felter hvis EBilletten er avhentet
        Object avhentet = object.getValue("Avhentet");
        // Avhentet must equal the Integer 1; the update finds the row just inserted through its
        // teller value, so it must run before the counter moves on.
        if (avhentet != null && avhentet.equals(1)) {
            Object tidspunktAvhentet = object.getValue("TidspunktAvhentet");
            // With a Timestamp pickup time the same value fills ekstraprint_dato and
            // ekstraprint_kl; with anything else only the count and operator are set.
            if (tidspunktAvhentet instanceof java.sql.Timestamp) {
                java.sql.Timestamp datotidAvhentet = new java.sql.Timestamp(((java.sql.Timestamp) tidspunktAvhentet).getTime());
                Database.execute("update xblogg set ekstraprint_antall = 1, ekstraprint_operator = 'itc', ekstraprint_dato = ?, ekstraprint_kl = ? where teller = ?", datotidAvhentet, datotidAvhentet, xbloggcounter);
            } else {
                Database.execute("update xblogg set ekstraprint_antall = 1, ekstraprint_operator = 'itc' where teller = ?", xbloggcounter);
            }
        }
    }
    
    // Loads the seat plan of a hall and caches each row and its number of seats
    @SuppressWarnings("unchecked")
    private DefaultDataObject getSal(int salNr) throws DatabaseException {
        // A hall is loaded at most once: parsed plans come back from saler, and a hall with no row
        // is remembered in noSal and gives null.
        DefaultDataObject sal = saler.get(salNr);
        if (sal == null && !noSal.contains(salNr)) {
            List<DefaultDataObject> rows = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, "select saldata from xsalpl where salnr = ?", salNr);
            if (rows.size() == 0) {
                noSal.add(salNr);
                return null;
            }
            sal = rows.get(0);
            // saldata holds 60 rows of 60 bytes from byte 500 on, so the row with i = 2 covers
            // bytes 620 to 679; each is stored as RADn with its count of non-space bytes as
            // lengthn.
            byte[] saldata = (byte[]) sal.getValue("saldata");
            for (int i = 0; i < 60; i++) {
                byte[] rad = new byte[60];
                System.arraycopy(saldata, 500 + (i*60), rad, 0, 60);
                sal.setValue(String.format("RAD%d", i+1), rad);
                int lengde = 0;
                for (int a = 0; a < 60; a++) {
                    // Byte 32 is the ASCII space, so lengde counts the positions that are not
                    // blank; a fully blank row gets 0.
                    if (rad[a] != 32)
                        lengde++;
                }
                sal.setValue(String.format("length%d", i+1), lengde);
            }
            saler.put(salNr, sal);
        }
        return sal;
    }
    
    // Maps the n-th non-empty row to its physical row index in the seat plan
    private int maprow(int row, int salNr) {
        try {
            // Only rows with length above 0 are counted; for row 2 in a plan whose physical row 1
            // is blank and rows 2 and 3 are not, the count reaches 2 at i = 3, so 3 is returned.
            int theRowNumber = 0;
            for (int i = 1; i <= 60; i++) {
                // Called on each pass, but after the first load it only reads the cache.
                DefaultDataObject sal = getSal(salNr);
                if (sal == null)
                    return row;
                int length = (Integer) sal.getValue(String.format("length%d", i));
                if (length > 0)
                    theRowNumber++;
                if (row == theRowNumber)
                    return i;
            }
            // A row beyond the number of non-empty rows, a hall with no plan or a failed load all
            // give back the input row unchanged.
            return row;
        } catch (DatabaseException e) {
            ExceptionHandler.handle(e);
            return row;
        }
    }
    
	/**
	 * Matches xforest on the date text and on the time text with ":00" seconds added; the first
	 * matching row supplies ARR_NR, and no match throws DatabaseException naming salNr, date and
	 * time.
	 */
	public int getArrNr(Date dato, Date kl, int salNr) throws DatabaseException{
		Key key = new Key(dato, kl,salNr);
		Integer arrNr = arrnrMap.get(key);
		if (arrNr == null) {
			List<DefaultDataObject> forest = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class,
					String.format("select * from xforest where cladate(dato) = '%s' and clatime(kl) = '%s:00' and sal = ?", TextUtil.dbFormat(dato), TextUtil.formatTime(kl)), salNr);
			if (forest.size() == 0)
				throw new DatabaseException(String.format("Kunne ikke finne forestilling i '%s' %s kl %s", salNr, dato, kl));
			arrNr = (Integer) forest.get(0).getValue("ARR_NR");
			arrnrMap.put(key, arrNr);
		}
		return arrNr;
	}
	
	/**
	 * Holds the date, time and SalNr that a lookup in arrnrMap is made under.
	 */
	private class Key {
		Date dato;
		Date kl;
		int salNr;
		
		private Key(Date dato, Date kl, int salNr) {
			this.dato = dato;
			this.kl = kl;
			this.salNr = salNr;
		}
	}
}
