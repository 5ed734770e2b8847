/*
 * Reads the xblogg rows from a fixed cutoff date onward out of an ODBC data source and serializes
 * each row, as a DefaultDataObject, in query order into one Java object stream on a fixed path. It
 * prints the row count and a line for each object written.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ReadXBLogg {
	public static void main(String[] args) throws Exception {
		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:tps_input");
		Database.setCloseResultSet(false);

		ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream("c:\\tps\\output.dat"));

		List<DefaultDataObject> logEntries = DataObject.load(DefaultDataObject.class, "select * from xblogg where dato >= {d '2010-11-05'}", new Object[] {});
		System.out.println(String.format("%d entries", logEntries.size()));

		for (int i = 0; i < logEntries.size(); i++) {
			DefaultDataObject logEntry = logEntries.get(i);

			output.writeObject(logEntry);

			System.out.println(String.format("Wrote %d object", i));
		}

		// Closing flushes the object stream's buffered data to the file, which System.exit alone
		// would not do.
		output.close();
		System.exit(0);
	}
}
