/*
 * Builds the xblogg side of the ticket check for arr_nr 526 and serialises it to
 * gitarkameratene.dat, the file CheckGitarKamerateneMysql reads. It first reads per-row seat
 * offsets for salnr 12. It then groups the log rows by utref, turning each row-relative seat into
 * an absolute number with those offsets.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

public class CheckGitarkameratene
{
    public static void main(String[] args) throws DatabaseException, IOException
    {
        Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:dx_billett");
        Database.setCloseResultSet(false);

        int[] seatMap = new int[60];
        StringBuffer buffer = new StringBuffer();
        // Builds the column list STARTNR_SETE$1 through STARTNR_SETE$60, one per row, for the
        // single query below.
        for (int i = 0; i < seatMap.length; i++)
        {
            int offset = seatMap[i];
            buffer.append(String.format("STARTNR_SETE$%d", i + 1));
            if (i < seatMap.length - 1)
            {
                buffer.append(",");
            }
        }
        // Takes the first result only; salnr 12 must have an xsalpl record, or get(0) throws.
        DefaultDataObject offsets = DataObject.load(DefaultDataObject.class, String.format("select %s from xsalpl where salnr = 12", buffer.toString()), new Object[0]).get(0);
        for (int i = 0; i < seatMap.length; i++)
        {
            // seatMap[r - 1] holds the start offset of row r; the cast requires each column to
            // come back as Integer.
            seatMap[i] = (Integer) offsets.getValue(String.format("STARTNR_SETE$%d", i + 1));
        }

        HashMap<Long, EbreceiptCheckResult> map = new HashMap<Long, EbreceiptCheckResult>();
        // Takes only rows with a positive utref and BETALMED 'E', in utref and seat order.
        List<DefaultDataObject> dataObjects = DataObject.load(DefaultDataObject.class, "select utref, EBILL_NR, rad, sete from xblogg where arr_nr = 526 and utref > 0 and BETALMED = 'E' order by utref, sete", new Object[0]);
        for (int i = 0; i < dataObjects.size(); i++)
        {
            DefaultDataObject object = dataObjects.get(i);
            EbreceiptCheckResult result = map.get((long)(Integer) object.getValue("utref"));
            Integer rad = (Integer) object.getValue("rad");
            // The absolute seat is the logged seat plus the row's offset: row 3, seat 5 and offset
            // 20 give 25. A rad outside 1 to 60 throws.
            int sete = (Integer) object.getValue("sete") + seatMap[rad - 1];
            if (result == null)
            {
                // Date and mail address are left null. The key is widened to long so it matches
                // the Long keys used by the reading tool.
                map.put((long)(Integer) object.getValue("utref"), new EbreceiptCheckResult(null, String.valueOf(rad), (Integer) object.getValue("utref"), Integer.valueOf((String) object.getValue("EBILL_NR")), sete, null));
            }
            else
            {
                result.add(Integer.valueOf((String) object.getValue("EBILL_NR")), sete);
            }
        }
        System.out.println(map.size());
        ObjectOutputStream oput = new ObjectOutputStream(new FileOutputStream("gitarkameratene.dat"));
        oput.writeObject(map);
        oput.close();
        System.exit(0);
    }
}
