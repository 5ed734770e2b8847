/*
 * Copies every xforest2 row with arr_nr below 491 into xforest through the ODBC data source
 * "drammen". It builds one parameterized insert per row from that row's own column map, leaving
 * out the ID column. The process exits with status 1 at the first failed insert and with 0 once
 * every row is copied.
 */
package com.dx.tools;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CopyFile {
	public static void main(String[] args) throws DatabaseException {
		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:drammen");
		Database.setCloseResultSet(false);
		
		List<DefaultDataObject> xforests = DataObject.load(DefaultDataObject.class, "select * from xforest2 where arr_nr < 491");
		for (int i=0; i < xforests.size(); i++) {
			DefaultDataObject object = xforests.get(i);
			StringBuffer columnNamesBuf = new StringBuffer();
			StringBuffer insertsBuf = new StringBuffer();
			ArrayList<Object> values = new ArrayList<Object>();
			// Names and values are taken from the same map in the same iteration, so each
			// placeholder lines up with its column.
			Map<String, Object> map = object.getValues();
			Set<String> columns = map.keySet();
			Iterator<String> stringIterator = columns.iterator();
			while (stringIterator.hasNext()) {
				String columnName = stringIterator.next();
				// ID is left out of both the column list and the values.
				if (columnName.equals("ID")) {
					continue;
				}
				
				Object value = map.get(columnName);
				columnNamesBuf.append(columnName);
				columnNamesBuf.append(",");
				insertsBuf.append("?");
				insertsBuf.append(",");
				values.add(value);
			}
			Object[] arrValues = values.toArray(new Object[values.size()]);
			String columnNames = columnNamesBuf.toString();
			if (columnNames.endsWith(",")) {
				columnNames = columnNames.substring(0, columnNames.length()-1);
			}
			String inserts = insertsBuf.toString();
			if (inserts.endsWith(",")) {
				inserts = inserts.substring(0, inserts.length()-1);
			}
			String insertSQL = String.format("insert into xforest (%s) values (%s)", columnNames, inserts);
			try {
				Database.execute(insertSQL, arrValues);
			} catch (DatabaseException e) {
				System.err.printf("%s (%s): %s\n", insertSQL, TextUtil.list(arrValues), e.getMessage());
				// Rows inserted before the failure remain; the statement and its values are
				// printed before the exit.
				System.exit(1);
			}
		}
		System.exit(0);
	}
}
