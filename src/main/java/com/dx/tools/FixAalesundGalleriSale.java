/*
 * Moves records dated from the cutoff in the queries from sal 6 to sal 75 and re-points the moved
 * tickets at sal 75 shows. handle first relabels the xresdet rows. It then maps each sal 75 show's
 * date and time to its arr_nr, and rewrites each sal 6, rad 1 ticket in xblogg. main only opens
 * the ODBC connection and exits.
 */
package com.dx.tools;

import com.dx.common.Key;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class FixAalesundGalleriSale implements Handler {
	public static void main(String[] args) throws Exception {
		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:ålesund");
		Database.setCloseResultSet(false);

		System.exit(0);
	}

	@Override
	public void initialize(Element e) {}

	@Override
	public String getSqlString(DefaultDataObject o) {
		return null;
	}

	@Override
	public void handle(DefaultDataObject o) throws DatabaseException {
		Database.execute("update xresdet set sal = 75 where dato >= {d'2012-09-19'} and sal = 6 and rad = 0", new Object[]{});
		// Keyed by a show's date and time, so each ticket finds the sal 75 show at the same
		// moment; if two shows share both values, the later row wins.
		HashMap<Key, Object> shows = new HashMap<Key, Object>();
		List<DefaultDataObject> forests = DataObject.load(DefaultDataObject.class, "select dato, kl, arr_nr from xforest where dato >= {d'2012-09-19'} and sal = 75", new Object[]{});
		for (int i = 0; i < forests.size(); i++) {
			DefaultDataObject forest = forests.get(i);
			shows.put(new Key(forest.getValue("dato"), forest.getValue("kl")), forest.getValue("arr_nr"));
		}
		List<DefaultDataObject> tickets = DataObject.load(DefaultDataObject.class, "select * from xblogg where dato >= {d'2012-09-19'} and sal = 6 and rad = 1", new Object[]{});
			for (int i = 0; i < tickets.size(); i++) {
				DefaultDataObject ticket = tickets.get(i);
				// If a ticket's date and time match no loaded show, this is null, and null is
				// passed as the new arr_nr.
				Object arrNR = shows.get(new Key(ticket.getValue("DATO"), ticket.getValue("KL")));
				System.out.println("updating " + i);
				// Matches on the old arr_nr and teller rather than a row id, so every row sharing
				// that pair moves together.
				Database.execute("update xblogg set arr_nr = ?, sal = 75 where arr_nr = ? and teller = ?", new Object[]{arrNR, ticket.getValue("ARR_NR"), ticket.getValue("TELLER")});
			}
		}
}
