/*
 * Compares the tickets of each ebreceipt for partner 144, arr_nr 526 against a snapshot. It groups
 * ticket rows by receipt id into EbreceiptCheckResult objects, then reads the map that
 * CheckGitarkameratene serialises to gitarkameratene.dat. It prints every receipt whose two
 * results do not compare equal. That file must therefore exist, written by that tool, before this
 * one runs.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.net.EBConnect;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CheckGitarKamerateneMysql 
{
    public static void main(String[] args) throws Exception
    {
        String url = "jdbc:mysql://db.example/ebillett?dontTrackOpenResources=false";
        
        EBConnect.initialize();
        HashMap<Long,EbreceiptCheckResult> map = new HashMap<Long,EbreceiptCheckResult>();
        SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        
        // Only status 23 receipts that have ixshow_tickets rows are joined; ordering by id and
        // seat feeds each receipt's tickets in seat order.
        List<DefaultDataObject> dataObjects = DataObject.load(DefaultDataObject.class, "select ebreceipt.mailadr, ebreceipt.id, ebreceipt.dato, ixshow_tickets.row, ixshow_tickets.ticket_id, ixshow_tickets.seat from ebreceipt, ixshow_tickets where ebreceipt.partner_id = 144 and ebreceipt.arr_nr = 526 and ebreceipt.t_status = 23 and ebreceipt.id = ixshow_tickets.ebreceipt_id order by id, seat", new Object[0]);
        for (int i = 0; i < dataObjects.size(); i++)
        {
            DefaultDataObject object = dataObjects.get(i);
            Long id = ((Number) object.getValue("id")).longValue();
            // Converting through toString accepts any numeric column type for ticket_id.
            Long ticketID = Long.valueOf(object.getValue("ticket_id").toString());
            EbreceiptCheckResult result = map.get(id);
            // The first row of a receipt builds its result with date, row and mail address. Later
            // rows pass only ticket id and seat, so their row value is not handed on.
            if (result == null)
            {
                // row, seat and mailadr are cast to String, so those columns must come back as
                // text; Integer.valueOf then parses the seat.
                map.put(id, new EbreceiptCheckResult((Date)object.getValue("dato"), (String)object.getValue("row"), id, ticketID, Integer.valueOf((String)object.getValue("seat")), (String)object.getValue("mailadr")));
            }
            else
            {
                result.add(ticketID, Integer.valueOf((String)object.getValue("seat")));
            }
        }
        ObjectInputStream oin = new ObjectInputStream(new FileInputStream("gitarkameratene.dat"));
        // Keys are Long in both maps, matching the long keys CheckGitarkameratene writes, so a get
        // by receipt id finds the snapshot entry.
        HashMap<Long,EbreceiptCheckResult> dxMap = (HashMap) oin.readObject();
        int maxColumns = 0;
        Collection<EbreceiptCheckResult> entries = map.values();
        Iterator<EbreceiptCheckResult> i = entries.iterator();
        while (i.hasNext())
        {
            EbreceiptCheckResult result = i.next();
            if (result.getColumns() > maxColumns)
            {
                maxColumns = result.getColumns();
            }
        }
        Set<Long> utrefs = map.keySet();
        Iterator<Long> j = utrefs.iterator();
        while (j.hasNext())
        {
            Long utref = j.next();
            // Receipts absent from the snapshot are skipped without output.
            EbreceiptCheckResult result = dxMap.get(utref);
            if (result != null && result.compare(map.get(utref)) == false)
            {
                // Prints receipt id, snapshot list, database list and mail address, separated by
                // colons.
                System.out.printf("%d:%s:%s:%s\n",utref,result.list(),map.get(utref).list(),map.get(utref).getMailadr());
            }
        }
        // Prints the number of distinct receipts loaded.
        System.out.println(map.size());
        System.exit(0);
    }
}
