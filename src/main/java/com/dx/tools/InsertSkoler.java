/*
 * Adds every line of a text file, trimmed, as a supplier of that name for partner 1143 in category
 * 829; blank lines become rows with empty names.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * InsertSkoler
 */
public class InsertSkoler
{
	public static void main(String args[])
	{
		try {
			Connection.getInstance().setApplicationValues(new DefaultApplicationValues("InsertSkoler"));

			EBConnect.initialize();
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(args.length > 0 ? args[0] : "c:\\tmp\\skoler.txt")));
			String line = reader.readLine();
			while (line != null) {
				Database.execute("insert into leverandor (partner_id, navn, kategori_id) values (1143, ?, 829)", new Object[]{line.trim()});
				line = reader.readLine();
			}

		} catch (Exception e) {
			// On any failure the trace is printed and the process exits with status -1; rows
			// already inserted are not removed here.
			e.printStackTrace();
			System.exit(-1);
		}
	}
}
