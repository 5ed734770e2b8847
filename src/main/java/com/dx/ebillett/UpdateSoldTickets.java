/*
 * Command-line tool that marks tickets as used from a text file. After Setup.initialize it reads
 * the file named by the first argument line by line and sets used = true on the ixshow_tickets row
 * whose id the line gives. A second argument "debug" prints the SQL instead of running it.
 */
package com.dx.ebillett;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Setup;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

public class UpdateSoldTickets {

    public static void main(String[] args) throws IOException, SQLException, DatabaseException {
        if (args.length == 0) {
            System.out.println("Usage: UpdateSoldTidkets < file>");
            System.exit(1);
        }
        boolean debug = false;
        if (args.length == 2 && args[1].equals("debug")) debug = true;
        Setup.initialize();
        BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
        long billettID;
        boolean used;
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            // The first 8 characters are the ticket id, and the text from index 20 onward must be
            // exactly "1"; a line shorter than 20 characters or with a non-numeric id throws and
            // ends the run, and rows are never set back to unused.
            billettID = Long.valueOf(line.substring(0, 8));
            used = line.substring(20).equals("1");
            String sql = "update ixshow_tickets set used = true where id = " + billettID;
            if (used) {
                if (debug)
                    System.out.println(sql);
                else
                    Database.execute("update ixshow_tickets set used = true where id = ?", new Object[]{billettID});
            }
        }
    }
}
