/*
 * Copies ticket-category mappings from Billettkategorier.csv in a fixed folder into two databases.
 * Each line holds the dx category id, the iticket category id and a name. The pair is always
 * written to the iticket mapping table, and the dx category is created only when no xexprk row has
 * that id.
 */
package com.dx.tools;

import com.dx.common.CSVStringTokenizer;
import com.dx.common.Settings;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * InsertKategorier
 */
public class InsertKategorier
{
	public static void main(String args[])
	{
        String path = "d:\\konvertering\\finnsnes";

        String url = Settings.getInstance().getValue("iticket_db_url", "jdbc:sybase:Tds:192.168.3.145:2647");
        // Two connections are registered under the names "iticket" and "dx", which the calls below
        // pass to choose a database; settings values override the built-in defaults for the dx
        // connection and the iticket URL.
        Database.initialize("com.sybase.jdbc3.jdbc.SybDriver", url, "dba", "<password>", "iticket");
        Database.initialize("com.mysql.jdbc.Driver", Settings.getInstance().getValue("dx_db_url", "jdbc:mysql://192.168.3.172:3306/dx"), Settings.getInstance().getValue("dx_db_user", "dx"), Settings.getInstance().getValue("dx_db_password", "<password>"), "dx");

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(String.format("%s\\Billettkategorier.csv", path))));
            String line = reader.readLine();
            while (line != null) {
                CSVStringTokenizer stringTokenizer = new CSVStringTokenizer(line, ";");

                long dxKat = Long.valueOf(stringTokenizer.nextToken());
                long iticketKat = Long.valueOf(stringTokenizer.nextToken());
                String name = stringTokenizer.nextToken().trim();

                // With a connection name, the SQL is the first array element and its parameters
                // follow it.
                Database.execute("iticket", new Object[]{"insert into iticket_dx_billettkategori (iticket_kat, dx_kat) values (?, ?)", iticketKat, dxKat});
                if (Database.count("dx", new Object[]{"select count(*) from xexprk where id = ?", dxKat}) == 0) {
                    // Names are cut to at most 29 characters, so a 40-character name keeps its
                    // first 29.
                    Database.execute("dx", new Object[]{"insert into xexprk (id, tekst) values (?, ?)", dxKat, name.substring(0, Math.min(name.length(), 29))});
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            // An I/O or database error stops the loop; the program exits with status 0 either way.
            e.printStackTrace();
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
        System.exit(0);
	}
}
