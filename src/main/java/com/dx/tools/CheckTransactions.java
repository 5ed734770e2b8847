/*
 * Reconciles kassenr 250 in xkassatr and xuttak against ebreceipt for partner 160 over a fixed
 * date range. It first reads the summed antall and the utref list from the ODBC source. It then
 * calls EBConnect.initialize and reads the same figures from ebreceipt. It prints a line for a
 * count mismatch, a size mismatch and each reference found on only one side.
 */
package com.dx.tools;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.net.EBConnect;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CheckTransactions
{
    public static void main(String[] args) throws DatabaseException
    {
        Date from = TextUtil.parseDate("01.10.2011");
        Date to = TextUtil.parseDate("30.10.2011");
        int partner = 160;
        
        Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:dx");
        Database.setCloseResultSet(false);

        // Sum of antall over the range, compared below with the ebreceipt sum.
        int dxAntall = Database.count("select sum(antall) from xkassatr where dato >= ? and dato <= ? and kassenr = 250", new Object[]{from, to});
        List<DefaultDataObject> dxUtrefs = DataObject.load(DefaultDataObject.class, "select utref from xuttak where dato >= ? and dato <= ? and kasse = 250", new Object[]{from, to});
        // Serves as a set of the xuttak references, keyed by Long.
        HashMap<Number,Number> dxMap = new HashMap<Number,Number>();
        for (int i = 0; i < dxUtrefs.size(); i++)
        {
            DefaultDataObject defaultDataObject = dxUtrefs.get(i);
            dxMap.put(Long.valueOf(defaultDataObject.getValue("utref").toString()), Long.valueOf(defaultDataObject.getValue("utref").toString()));
        }
        // All xuttak and xkassatr reads happen before EBConnect.initialize, because the later
        // Database and DataObject calls query ebreceipt.
        Database.setCloseResultSet(true);
        
        EBConnect.initialize();
        int ebAntall = Database.count("select sum(antall) from ebreceipt where partner_id = ? and t_status = 23 and dato >= ? and dato <= ?", new Object[]{partner, from, to});
        if (ebAntall != dxAntall) System.out.println(String.format("Antall mismatch (dx: %d, ebreceipt: %d)", dxAntall, ebAntall));
        // Unlike the xuttak query, this one also drops receipts with antall 0, so the size check
        // counts only receipts with tickets on this side.
        List<DefaultDataObject> ebreceiptUtrefs = DataObject.load(DefaultDataObject.class, "select id from ebreceipt where partner_id = ? and t_status = 23 and dato >= ? and dato <= ? and antall > 0", new Object[]{partner, from, to});
        if (ebreceiptUtrefs.size() != dxUtrefs.size()) System.out.println(String.format("Size mismatch (ebreceipt: %d, dx: %d)",ebreceiptUtrefs.size(), dxUtrefs.size()));
        
        HashMap<Number,Number> ebreceiptMap = new HashMap<Number,Number>();
        for (int i = 0; i < ebreceiptUtrefs.size(); i++)
        {
            DefaultDataObject defaultDataObject = ebreceiptUtrefs.get(i);
            Number utref = (Number)defaultDataObject.getValue("id");
            ebreceiptMap.put(utref, utref);
            // Reports a receipt with no xuttak match; receipt 5, for example, prints "5 mangler i
            // dx".
            if (dxMap.containsKey(utref) == false) System.out.println(String.format("%d mangler i dx", utref.longValue()));
        }
        // Reverse pass: each xuttak reference not among the receipt ids is printed with "mangler i
        // ebreceipt".
        for (int i = 0; i < dxUtrefs.size(); i++)
        {
            DefaultDataObject defaultDataObject = dxUtrefs.get(i);
            Number utref = Long.valueOf(defaultDataObject.getValue("utref").toString());
            if (ebreceiptMap.containsKey(utref) == false) System.out.println(String.format("%d mangler i ebreceipt", utref.longValue()));
        }
        
        System.exit(0);
    }
}
