/*
 * Moves back to sal 6 the sal 75 tickets whose date and time match a show of order 4926, and gives
 * each one that show's arr_nr.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.List;

import org.dom4j.Element;

public class FixAalesundHvit implements Handler {
	@Override
	public void initialize(Element e) {}

	@Override
	public String getSqlString(DefaultDataObject o) {
		return null;
	}

	@Override
	public void handle(DefaultDataObject o) throws DatabaseException {
		List<DefaultDataObject> arrs = DataObject.load(DefaultDataObject.class, "select arr_nr, dato, kl from xforest where ordre_nr = 4926", new Object[]{});
		for (int i = 0; i < arrs.size(); i++) {
			DefaultDataObject object = arrs.get(i);
			// Rows are matched only on date and time, so every sal 75 ticket at that moment moves,
			// whatever show it had before.
			Database.execute("update xblogg set arr_nr = ?, sal = 6 where dato = ? and kl = ? and sal = 75", new Object[]{object.getValue("arr_nr"), object.getValue("dato"), object.getValue("kl")});
		}
		// Exits the JVM from inside handle, so control never returns to the caller.
		System.exit(0);
	}
}
