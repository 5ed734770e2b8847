/*
 * Fills ixsete for partner 202, sal_nr 18 in two passes of REPLACE statements. The first pass
 * takes the seats of Seksjon 165 from the database; the second reads a semicolon-separated file of
 * row, seat, x and y. REPLACE overwrites a row with the same key, so file lines win over query
 * rows wherever their keys coincide.
 */
package com.dx.tools;

import com.dx.common.CSVStringTokenizer;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class BuenSal 
{
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception
    {
        Connection.getInstance().setApplicationValues(new DefaultApplicationValues("BuenSal"));
        EBConnect.initialize();
        // The row is the integer from the sixth character of the Seatgroup name, minus one, so a
        // suffix of 3 gives row 2. The seat is the seat number minus one, modulo 8: numbers 1 to 8
        // become 0 to 7, and 9 wraps to 0.
        List<DefaultDataObject> loaded = DataObject.load(DefaultDataObject.class, "select cast(substring(Seatgroup.name, 6) as int) - 1 as r, ((Sete.number - 1) % 8) as s, Sete.x, Sete.y from Seksjon join Sete on Seksjon.id = Sete.seksjon_id join Seatgroup on Sete.group_id = Seatgroup.id where Seksjon.id = 165 order by r, s", new Object[0]);
        for (int i = 0; i < loaded.size(); i++)
        {
            DefaultDataObject seat = loaded.get(i);
            // Progress output, one index per seat written.
            System.out.println(i);
            Database.execute("replace into ixsete(partner_id, sal_nr, rad, sete, x, y, rotasjon) values (202, 18, ?, ?, ?, ?, 0)",
                    new Object[]{
                        seat.getValue("r"),
                        seat.getValue("s"),
                        seat.getValue("x"),
                        seat.getValue("y")
                    });
        }
        // The file path comes from the first argument, with a fixed default when none is given.
        BufferedReader read = new BufferedReader(new InputStreamReader(new FileInputStream(args.length > 0 ? args[0] : "c:\\tmp\\buen-stolplan.csv")));
        String line = read.readLine();
        while (line != null)
        {
            CSVStringTokenizer st = new CSVStringTokenizer(line, ";");
            // Each line needs at least four numeric tokens. A header or blank line throws
            // NumberFormatException and ends the run; extra tokens are ignored.
            int row = Integer.valueOf(st.nextToken());
            int seat = Integer.valueOf(st.nextToken());
            int x = Integer.valueOf(st.nextToken());
            int y = Integer.valueOf(st.nextToken());
            
            Database.execute("replace into ixsete(partner_id, sal_nr, rad, sete, x, y, rotasjon) values (202, 18, ?, ?, ?, ?, 0)",
                new Object []{row, seat, x, y});
            
            line = read.readLine();
        }
        System.exit(0);
    }
}
