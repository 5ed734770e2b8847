/*
 * Copies partner 100's open gift cards numbered from 19000 into xkkort under new card numbers, and
 * writes a CSV that maps the old numbers to the new ones. The cards are read through the EBConnect
 * setup. Database.initialize is then called with the ODBC source, and the inserts follow that
 * call.
 */
package com.dx.tools;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.net.EBConnect;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

public class FixHarstadKort {
	public static void main(String[] args) {
		try {
			EBConnect.initialize();
			List<DefaultDataObject> cards = DataObject.load(DefaultDataObject.class, "select * from ixgavekort where p_id = 100 and kl_trans_end is null and gavekort_nr_dx >= 19000", new Object[]{});

			Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:dx");
			Database.setCloseResultSet(false);

			PrintStream ps = new PrintStream(new FileOutputStream("c:\\tmp\\harstadkort.csv"));

			// Incremented before each use, so the first card gets 10281, the second 10282, and so
			// on.
			long kortnummer = 10280;

			for (int i = 0; i < cards.size(); i++) {
				DefaultDataObject object = cards.get(i);

				java.sql.Date kjopt = new java.sql.Date(TextUtil.dbFormat(object.getValue("dato_kjopt").toString()).getTime());
				java.sql.Date utloper = new java.sql.Date(Util.add(kjopt, 1, 1).getTime());

				kortnummer += 1;

				object.setValue("kortnummer", kortnummer);

				Database.execute("insert into xkkort (KORTNUMMER, BELOP, BRUKT_BELOP, D_SOLGT, D_UTLOEPER) values (?, ?, ?, ?, ?)", new Object[]{kortnummer, ((Number)object.getValue("verdi")).intValue(), 0, kjopt, utloper});

				// Semicolon-separated columns: old card number, purchase date, value, new card
				// number, ccvn, fra_navn, til_navn.
				ps.println(String.format("%d;%s;%d;%d;%s;%s;%s", ((Number)object.getValue("gavekort_nr_dx")).intValue(), (String) object.getValue("dato_kjopt"), ((Number)object.getValue("verdi")).intValue(), kortnummer, (String) object.getValue("ccvn"), (String) object.getValue("fra_navn"), (String) object.getValue("til_navn")));
			}
			ps.close();
		} catch (Exception e) {
			// An exception stops the loop and leaves the rows already inserted in place; the
			// process still exits with 0.
			e.printStackTrace();
		}
		System.exit(0);
	}
}
