/*
 * Builds the snapshot that FredrGetBuildIXShowTickets compares against. It loads the xblogg
 * tickets for the listed arr_nr values, leaves out those with betalmed E, groups the rest by
 * teller under a generated ticket id, and serializes the whole object to a fixed file.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class FredrInsertIXShowTickets implements Serializable {
	HashMap<String, HashMap<String, DefaultDataObject>> map = new HashMap<String, HashMap<String, DefaultDataObject>>();

	public static void main(String[] args) {
		try {
			String arrNR = "10372,7447,7447,7448,7453,7453,7448,9509,10373,10374,10375";
			Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:dx_billett");
			Database.setCloseResultSet(false);
			FredrInsertIXShowTickets ix = new FredrInsertIXShowTickets();
			List<DefaultDataObject> tickets = DataObject.load(DefaultDataObject.class, String.format("select teller, sete, betalmed, annul_av, billkat, arr_nr, pris from xblogg where arr_nr in (%s)", arrNR), new Object[]{});
			for (int i = 0; i < tickets.size(); i++) {
				DefaultDataObject ticket = tickets.get(i);
				if (!ticket.getValue("betalmed").equals("E")) {
					String teller = ticket.getValue("teller").toString();
					HashMap<String, DefaultDataObject> entryList = ix.map.get(teller);
					if (entryList == null) {
						entryList = new HashMap<String, DefaultDataObject>();
						ix.map.put(teller, entryList);
					}
					// For teller 123456 and seat 7, 123456 % 9 is 3, so the id is 123456307. Two
					// rows with the same teller and seat produce the same id, and the later row
					// replaces the earlier one.
					int nbr = Integer.valueOf(teller);
					// ticket id: counter, counter modulo 9, two-digit seat
					entryList.put(String.format("%d%d%02d", nbr, (nbr % 9), ((Number)ticket.getValue("sete")).intValue()), ticket);
				}
			}
			// The output path is fixed here; the reader takes its path from its first argument and
			// defaults to this same file.
			ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream("c:\\tmp\\fredrikstad\\output.dat"));
			os.writeObject(ix);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

}
