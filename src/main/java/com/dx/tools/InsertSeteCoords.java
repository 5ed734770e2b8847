/*
 * Reads seat coordinates from a semicolon-separated file and inserts one ixsete row per line for
 * partner 200 and hall 1, with rotation 0.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * InsertSeteCoords
 */
public class InsertSeteCoords
{
	public static void main(String args[]) throws IOException, DatabaseException
	{
        String url = "jdbc:mysql://db.example/ebillett?dontTrackOpenResources=false";

        EBConnect.initialize();

		FileInputStream fileInputStream = new FileInputStream(args.length > 0 ? args[0] : "c:\\tmp\\festiviteten-stolplan.csv");
		BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
		String line = reader.readLine();
		while (line != null) {
            // StringTokenizer merges adjacent separators, so an empty field shifts every later
            // value one column left.
            StringTokenizer st = new StringTokenizer(line, ";");
            int rad = Integer.valueOf(st.nextToken());
            int sete = Integer.valueOf(st.nextToken());
            // The file lists y before x; the parameters below put x first to match the insert's
            // column order.
            int y = Integer.valueOf(st.nextToken());
            int x = Integer.valueOf(st.nextToken());
			Database.execute("insert into ixsete (partner_id, sal_nr, rad, sete, x, y, rotasjon) values (200, 1, ?, ?, ?, ?, 0)", new Object[]{rad, sete, x, y});
			line = reader.readLine();
		}

		System.exit(0);
	}
}
